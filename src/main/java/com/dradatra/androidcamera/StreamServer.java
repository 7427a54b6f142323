/*
 * Runs a device's signalling session with one streaming server over a single UDP socket: it
 * registers, keeps the registration alive, and answers server commands that start or stop video,
 * start or stop voice talkback, deliver case details or ask for a photo. start creates the socket
 * and two threads. A looper thread's handler drives the register retry and keepalive timers, and a
 * receive thread passes each datagram from the server's address and port to ParserReponse.
 * Outgoing messages start as JSONObject parameter maps; BuildRequest and BuildCommand turn them
 * into PPVSPMessage XML, and Send transmits them. Audio datagrams are split into 40-byte frames
 * and queued in the static audioList, which the talkback player reads. The registration flags
 * bRegister and rcv_alive are written by the receive thread and read by the looper thread.
 */
package com.dradatra.androidcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Xml;

import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class StreamServer {

    /**
     * Created in start on the caller's thread; it runs the 3-second timer that clears
     * recieve_takephoto after a photo request.
     */
    private Handler initTakePhotoHandler;

    /**
     * Static and set by start. DEVICEID goes into every REGISTER and KEEPALIVE request; PASSWORD
     * goes into REGISTER unless isVIP, and into the stored case record.
     */
    static String DEVICEID;
    static String PASSWORD;

    private Context m_context;

    /**
     * Static, so one socket and one started flag are shared by every instance; bStart makes a
     * second start or stop call a no-op.
     */
    static DatagramSocket udpSocket;
    static boolean bStart = false;

    MainMessageThread mainMessageThread;

    /**
     * ID is a new random value on each start and is sent as the Session of every response except
     * the voice one, which uses SessionID.
     */
    public static long ID;
    public static long sequence;

    /**
     * Resolved from ShareData.SERVERIP in start. Send always sends to it, and the receive thread
     * only accepts datagrams from it.
     */
    InetAddress remotIP;

    /**
     * Filled by SETUP and INVITESTREAM. The SETUP reply sends them back as InternetSourceIP and
     * InternetSourcePort, and INVITESTREAM sends video to them.
     */
    private String remotSinkIP;
    private int remotSinkPort;

    /**
     * Set only by the first SENDCASEINFO; later messages are answered but do not replace it.
     */
    private String caseId;

    /**
     * Parsed from the Channel tag of INVITESTREAM.
     */
    public static long tcpChannel;// 视频流ID key

    /**
     * Passed to StartSendVideo: "UDP" when PLAY starts the stream, "TCP" when INVITESTREAM starts
     * it.
     */
    public static String connectType = "UDP";

    public static String SessionID;// 语音对讲的sessionID

    /**
     * Selector values stored under "commandtype" that BuildCommand switches on to choose which XML
     * body to write; the numbers themselves are never written into the XML.
     */
    static final int COMMAND_REGISTER = 1;
    static final int COMMAND_KEEPALIVE = 2;

    static final int COMMAND_SETUP = 3;
    static final int COMMAND_PLAY = 4;

    static final int COMMAND_VOICE = 5;

    static final int COMMAND_TEARDOWN = 6;

    static final int COMMAND_INVITSTREAM = 7;
    static final int COMMAND_BYESTREAM = 8;
    static final int COMMAND_SENDCASEINFO = 9;// 发送案件信息

    /**
     * Talk target taken from STARTVOICETALKORBROADCAST (FROMIP, FROMPORT, VoiceChan) before the
     * reply is sent.
     */
    public static int TalkChan;
    public static String TalkIP;
    public static long TalkPort;

    /**
     * LOCALPORT is only reported as LocalPort in REGISTER, since the socket is created unbound to
     * a fixed port. REMOTPORT is both the destination of Send and the only source port the receive
     * thread accepts.
     */
    static final int LOCALPORT = 3371;// 连接的本地PORT
    static final int REMOTPORT = 7660;// 连接的服务器PORT

    /**
     * Set by the first REGISTER answer with status 200, and cleared after three missed keepalives
     * or by stop; the register retry timer stops while it is true.
     */
    public boolean bRegister;

    /**
     * Keepalive period in seconds, taken from the REGISTER answer and used to schedule each
     * MESSAGE_KEEPALIVE tick.
     */
    private int keepAliveSeconds;

    PlaySound mPlaySound;
    /**
     * Queue of 40-byte audio frames filled by ParserReponse and handed to StartTalkBack.
     */
    public static List<byte[]> audioList;// 存放语音

    /**
     * Loop flag of the receive thread; run sets it to true and stop sets it to false.
     */
    private boolean bclientStart;
    UDPReceiveThread udpReceiveThread;

	/* 消息定义 */

    final int MESSAGE_REGISTER = 17;
    final int MESSAGE_KEEPALIVE = 18;

    /**
     * Receive buffer size; bytes of a datagram beyond 1024 are cut off by the socket. An audio
     * packet needs at least 96 bytes because frames are read from offsets 16 to 95.
     */
    final int BUFFER = 1024;

    /**
     * When true, REGISTER carries an empty password.
     */
    private boolean isVIP;// 是否为临时取证人员

    /**
     * Counts register attempts; every third attempt broadcasts FAIL_REGIST and resets the counter
     * to 0.
     */
    private int count = 0;// 注册计数 3次后通知界面服务器无法连接

    /**
     * rcv_alive becomes 1 on a REGISTER 200 or any KEEPALIVE message and returns to 0 after each
     * keepalive is sent. keepalive_count counts consecutive timer ticks that found it still 0.
     */
    private int rcv_alive = 0;
    private int keepalive_count = 0;

    /**
     * bsendkeepAlive keeps the keepalive chain running. recieve_takephoto blocks repeated photo
     * requests for 3 seconds.
     */
    private boolean bsendkeepAlive = false;
    private boolean recieve_takephoto = false;
    // 测试用
    long starttime, time;
    int packnum = 0;
    int test = 0;
    long lasttime;

    public StreamServer() {

    }

    /**
     * Hysteresis for the audio queue. The drop mode turns on when the queue reaches 20 frames and
     * turns off, with checkCount reset, once it falls to 2 or fewer. While drop mode is on, every
     * 8th audio packet queues only its first frame.
     */
    int upGate = 20;// 语音包缓存上门限个数
    int downGate = 2;// 下门限
    int checkCount = 0;// 音频丢包后抽取部分音频发送
    int lostFlag = 0;// 音频丢包标志位

    /**
     * Sets up everything once per started state. Any exception is printed and, if it happens
     * before bStart is set, leaves the object unstarted so that a later start can try again.
     * Because of the no-argument Handler, the caller's thread must have a Looper.
     */
    public void start(Context context, String DeviceID, String password, boolean isVIP) {
        if (!bStart) {

            m_context = context;
            this.isVIP = isVIP;

            try {

                DEVICEID = DeviceID;
                PASSWORD = password;
                // The random ID makes each session distinguishable to the server.
                ID = new Random().nextLong();
                sequence = new Random().nextLong();
                mainMessageThread = new MainMessageThread();
                udpReceiveThread = new UDPReceiveThread();
                // Bound to an ephemeral local port; this one socket is used for both sending and
                // receiving.
                udpSocket = new DatagramSocket();

                // Shared by the receive thread, the player thread and STOPVOICE, so it is synchronized.
                audioList = Collections.synchronizedList(new ArrayList<byte[]>());

                /* 获取服务器IP */

                String ip = ShareData.SERVERIP;

                // May do a DNS lookup on the calling thread; if it fails, the threads are not
                // started.
                remotIP = InetAddress.getByName(ip);

                bStart = true;

                // The looper thread sends its first REGISTER as soon as its loop runs.
                mainMessageThread.start();
                udpReceiveThread.start();

                initTakePhotoHandler =new Handler();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Quitting the looper drops any pending register or keepalive messages. Clearing bclientStart
     * ends the receive loop once its blocked receive returns or throws.
     */
    public void stop() {
        if (bStart) {

            bclientStart = false;
            mainMessageThread.mhandler.getLooper().quit();
            bStart = false;
            // Closed first: disconnect waits for the receive thread, which a closed socket sets free.
            udpSocket.close();
            udpSocket.disconnect();
            bRegister = false;
        }
    }

    /**
     * Encodes the request with the platform default charset and sends it as one datagram to the
     * server. Returns the byte count, or -1 if encoding or sending throws.
     */
    public int Send(String Request) {
        int dwBytes;

        try {

            dwBytes = Request.getBytes().length;
            DatagramPacket packet = new DatagramPacket(Request.getBytes(),
                    dwBytes, remotIP, REMOTPORT);
            udpSocket.send(packet);

        } catch (Exception ex) {
            dwBytes = -1;
        }

        return dwBytes;
    }

    // 保存到本地文件
    public void WriteFile(byte[] cadata) {
        try {
            File f = new File("/sdcard/Audio.data");
            if (!f.exists()) {
                f.createNewFile();
            }
            BufferedOutputStream osw = new BufferedOutputStream(
                    new FileOutputStream("/sdcard/Audio.data", true));
            osw.write(cadata);
            osw.close();

            if (packnum == 250) {
                time = System.currentTimeMillis() - starttime;
            }

        } catch (Exception E) {

        }
        packnum++;
    }

    /**
     * Big-endian encoding of the low 16 bits: 0x1234 gives {0x12, 0x34}, and 70000 (0x11170) gives
     * {0x11, 0x70} because the higher bits are dropped.
     */
    public byte[] uIntIntToByteWord(int num) {
        byte[] szWord = new byte[2];
        szWord[0] = (byte) ((num >> 8) & 0xff);
        szWord[1] = (byte) (num & 0xff);
        return szWord;
    }

    /**
     * Truncates to the low 32 bits, then encodes big-endian: 0x100000002L gives {0, 0, 0, 2}.
     */
    public byte[] uIntLongToByteWord(long num) {
        int value = (int) num;
        byte[] szWord = new byte[4];
        szWord[0] = (byte) ((value >> 24) & 0xff);
        szWord[1] = (byte) ((value >> 16) & 0xff);
        szWord[2] = (byte) ((value >> 8) & 0xff);
        szWord[3] = (byte) (value & 0xff);
        return szWord;
    }

    /**
     * Dispatches one received datagram. Returns 0 for any audio packet, including one whose second
     * frame is dropped, and -1 for null data and for every text message. A missing tag makes
     * indexOf return -1 and substring throw, so the message is printed and skipped without a
     * reply.
     */
    int ParserReponse(byte[] data, int len) {
        int suc = -1;

        if (data != null) {
            try {

                // Copies only the received length, because data is the receive thread's reusable
                // buffer.
                byte[] temp = new byte[len];
                System.arraycopy(data, 0, temp, 0, len);
                // A first byte of 'A' marks audio: two 40-byte frames at offsets 16 and 56. The
                // first frame is always queued.
                if (temp[0] == 'A' ) {
                    byte[] AudioData = new byte[40];
                    System.arraycopy(temp, 16, AudioData, 0, 40);

                    audioList.add(AudioData);

                    AudioData = new byte[40];
                    System.arraycopy(temp, 56, AudioData, 0, 40);

                    // The thresholds are checked after the first frame is added and before the
                    // second. For example, if the size reaches 20, lostFlag becomes 1. Then
                    // checkCount 8, 16 and so on return early, losing that packet's second frame.
                    if (audioList.size() >= upGate) {// 如果缓存列表超过特定门限
                        lostFlag = 1;
                    }
                    if (audioList.size() <= downGate) {// 门限减小到下门限
                        lostFlag = 0;
                        checkCount = 0;// 计数器清零
                    }
                    if (lostFlag != 0) {// 丢包了
                        checkCount++;// 自增
                        if (checkCount % 8 == 0) {// 每8次丢弃第二个小包
                            return 0;
                        }

                    }

                    audioList.add(AudioData);

                    suc = 0;
                } else {

                    /* 解析回应包 */
                    String datacontent = new String(temp);
                    String commandTyp;
                    String strCommand = "", strStatus, strSequence;
                    String strVoiceChan;
                    int pos, pos1;
                    pos = datacontent.indexOf("<CommandType>");/* 确认包类型 */
                    if (pos != -1) {
                        commandTyp = datacontent.substring(pos
                                + "<CommandType>".length(),
                                datacontent.indexOf("</CommandType>"));

                        // Answers name their command in WhichCommand, while server requests name
                        // it in Command.
                        if (commandTyp.equals("RESPONSE")) {

                            pos = datacontent.indexOf("<WhichCommand>");/* 确认具体包号 */
                            strCommand = datacontent.substring(pos
                                    + "<WhichCommand>".length(),
                                    datacontent.indexOf("</WhichCommand>"));
                        } else {
                            pos1 = datacontent.indexOf("<Command>");/* 确认具体包号的Request */
                            strCommand = datacontent.substring(pos1
                                    + "<Command>".length(),
                                    datacontent.indexOf("</Command>"));
                        }
                    }

                    // If CommandType is absent, strCommand stays "" and no branch runs.
                    if (strCommand.equals("REGISTER")) {/* 注册 */

                        pos = datacontent.indexOf("<Status>");
                        strStatus = datacontent.substring(pos
                                + "<Status>".length(),
                                datacontent.indexOf("</Status>"));
                        // Only status 200 is handled; any other status is ignored, and the retry
                        // timer keeps sending REGISTER.
                        if (strStatus.equals("200")) {

                            pos = datacontent.indexOf("<KeepAliveSeconds>");
                            strStatus = datacontent.substring(pos
                                            + "<KeepAliveSeconds>".length(),
                                    datacontent.indexOf("</KeepAliveSeconds>"));
                            // A non-numeric value throws here and is caught, so registration is
                            // not recorded.
                            keepAliveSeconds = Integer.valueOf(strStatus).intValue();

                            Message keepAliveMessage = new Message();
                            keepAliveMessage.what = MESSAGE_KEEPALIVE;

                            boolean registered = bRegister;
                            bRegister = true;
                            rcv_alive = 1;

                            // Posted once the flags are set, as the message thread reads them; only
                            // the first answer starts the keepalive chain.
                            if (!registered) {
                                mainMessageThread.mhandler.sendMessageDelayed(
                                        keepAliveMessage, 0);
                            }

                            // Broadcast on every 200 answer, including those that arrive during
                            // re-registration.
                            Intent intent = new Intent(
                                    ShareData.CAMERA_MAIN_ACTION);
                            intent.putExtra("flag", ShareData.RECEIVE_REGIST_SUCCESS);
                            m_context.sendBroadcast(intent);

                        }

                    } else if (strCommand.equals("SETUP")) {

                        // Stores the sink address for the SETUP reply, which ResponseSetup reads
                        // from the fields.
                        pos = datacontent.indexOf("<SinkIP>");
                        remotSinkIP = datacontent.substring(pos
                                        + "<SinkIP>".length(),
                                datacontent.indexOf("</SinkIP>"));

                        pos = datacontent.indexOf("<SinkPort>");
                        remotSinkPort = Integer.valueOf(
                                datacontent.substring(pos + "<SinkPort>".length(),
                                        datacontent.indexOf("</SinkPort>"))).intValue();

                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));
                        ResponseSetup(strSequence);

                    } else if (strCommand.equals("PLAY")) {

                        // The reply is sent before the stream starts.
                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));
                        ResponsePlay(strSequence);

                        pos = datacontent.indexOf("<SinkIP>");
                        remotSinkIP = datacontent.substring(pos
                                        + "<SinkIP>".length(),
                                datacontent.indexOf("</SinkIP>"));

                        pos = datacontent.indexOf("<SinkPort>");
                        // This local shadows the field, so the remotSinkPort field keeps its
                        // earlier value; only remotSinkIP is updated by PLAY.
                        int remotSinkPort = Integer.valueOf(
                                datacontent.substring(pos + "<SinkPort>".length(),
                                        datacontent.indexOf("</SinkPort>"))).intValue();

                        // Under PLAY, video goes to the server's own address at the sink port, not
                        // to SinkIP.
                        InetAddress remotIP = InetAddress.getByName(ShareData.SERVERIP);

                        // The stream is cleared and its header added again on every PLAY, whether
                        // or not video is already being sent.
                        CameraMain.mNetEncoder.clearStream();
                        CameraMain.mNetEncoder.addStreamHead();

                        // A repeated PLAY does not open a second sender.
                        if (!CameraMain.mNetEncoder.isSendVedio()) {
                                /* 启动发送视频流，默认使用UDP */
                            connectType = "UDP";
                            CameraMain.mNetEncoder.StartSendVideo(connectType,
                                    remotIP, remotSinkPort);
                        }

                    } else if (strCommand.equals("TEARDOWN")) {

                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));
                        // Replies first, then stops video.
                        ResponseTeardown(strSequence);
                        CameraMain.mNetEncoder.StopSendVedio();

                    } else if (strCommand.equals("KEEPALIVE")) {

                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));
                        // Any KEEPALIVE message marks the link alive for the looper thread's next
                        // keepalive tick.
                        rcv_alive = 1;

                    } else if (strCommand.equals("STARTVOICETALKORBROADCAST")) {

                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));

                        // SessionID is kept statically and used as the Session of the voice reply.
                        pos1 = datacontent.indexOf("<SessionID>");
                        SessionID = datacontent.substring(pos1+ "<SessionID>".length(),
                                datacontent.indexOf("</SessionID>"));

                        pos1 = datacontent.indexOf("<VoiceChan>");
                        strVoiceChan = datacontent.substring(pos1+ "<VoiceChan>".length(),
                                datacontent.indexOf("</VoiceChan>"));

                        pos1 = datacontent.indexOf("<FROMIP>");
                        String FROMIP = datacontent.substring(pos1+ "<FROMIP>".length(),
                                datacontent.indexOf("</FROMIP>"));

                        pos1 = datacontent.indexOf("<FROMPORT>");
                        String FROMPORT = datacontent.substring(pos1+ "<FROMPORT>".length(),
                                datacontent.indexOf("</FROMPORT>"));

                        TalkIP = FROMIP;
                        // A non-numeric port or channel throws here, before the reply, so the
                        // server gets no answer.
                        TalkPort = Long.valueOf(FROMPORT);
                        TalkChan = Integer.valueOf(strVoiceChan);

                        ResponseVoice(strSequence, FROMIP, FROMPORT, strVoiceChan);
                        // The player is given the same queue that audio packets fill.
                        CameraMain.mNetEncoder.StartTalkBack(audioList);//语音回传

                    } else if (strCommand.equals("STOPVOICETALKORBROADCAST")) {

                        // No reply is sent; the queue is emptied so that a later talk does not
                        // play old frames.
                        CameraMain.mNetEncoder.StopTalkBack();//语音回传
                        audioList.clear();

                    } else if (strCommand.equals("INVITESTREAM")) {

                        pos1 = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos1
                                        + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));

                        pos1 = datacontent.indexOf("<SinkIP>");
                        remotSinkIP = datacontent.substring(pos1
                                        + "<SinkIP>".length(),
                                datacontent.indexOf("</SinkIP>"));

                        pos1 = datacontent.indexOf("<SinkPort>");
                        remotSinkPort = Integer.valueOf(
                                datacontent.substring(pos1 + "<SinkPort>".length(),
                                        datacontent.indexOf("</SinkPort>"))).intValue();

                        pos1 = datacontent.indexOf("<Channel>");
                        // Parsed as an int and widened into the long field.
                        tcpChannel = Integer.valueOf(
                                datacontent.substring(pos1+ "<Channel>".length(),
                                        datacontent.indexOf("</Channel>"))).intValue();
                        // The reply and the TCP stream happen only when no video is being sent, so
                        // an invite during streaming gets no answer.
                        if(!CameraMain.mNetEncoder.isSendVedio()){
                            connectType = "TCP";//使用TCP
                            ResponseInviteStream(strSequence);
                            // Unlike PLAY, this sends to the sink address named in the invite.
                            InetAddress remotIP = InetAddress.getByName(remotSinkIP);
                            CameraMain.mNetEncoder.StartSendVideo(connectType, remotIP,remotSinkPort);
                        }

                    } else if (strCommand.equals("BYESTREAM")) {

                        // Stops video without sending a reply.
                        CameraMain.mNetEncoder.StopSendVedio();

                    } else if (strCommand.equals("SENDCASEINFO")) {// 向服务端要求的案件编号信息

                        pos = datacontent.indexOf("<Sequence>");
                        strSequence = datacontent.substring(pos
                                + "<Sequence>".length(),
                                datacontent.indexOf("</Sequence>"));

                        pos = datacontent.indexOf("<CaseId>");
                        String caseId_recieve = datacontent.substring(pos
                                        + "<CaseId>".length(),
                                datacontent.indexOf("</CaseId>"));

                        pos = datacontent.indexOf("<CaseInfo>");
                        String CaseInfo = datacontent.substring(pos
                                        + "<CaseInfo>".length(),
                                datacontent.indexOf("</CaseInfo>"));

                        // Only the first case is stored: the UI is told, the case row is written
                        // with the current phone time, and the cached task points are cleared.
                        // Every SENDCASEINFO is still acknowledged.
                        if (caseId == null) {
                            caseId = caseId_recieve;
                            Intent intent = new Intent(
                                    ShareData.CAMERA_MAIN_ACTION);
                            intent.putExtra("flag", ShareData.RECEIVE_CASEID);
                            intent.putExtra("caseId", caseId);
                            m_context.sendBroadcast(intent);
                            SQLTools mSqlTools = new SQLTools(m_context);
                            String caseDate = ShareUtils
                                    .getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss");
                            mSqlTools.updateCaseInFo(PASSWORD, caseId, 0,
                                    null, caseDate, isVIP);
                            mSqlTools.clearLastTask();// 清除移动端缓存的取证点信息
                        }
                        ResponseSendCaseInfo(strSequence);

                    } else if (strCommand.equals("SENDTAKEPHOTO")) {// 三秒内只照一次相 防止抖动

                        // The first request is answered and forwarded to the UI. Further requests
                        // within 3000 ms get neither a reply nor a broadcast. The flag is set on
                        // the receive thread and cleared on initTakePhotoHandler's thread.
                        if(!recieve_takephoto){
                            pos1 = datacontent.indexOf("<Sequence>");
                            strSequence = datacontent.substring(pos1
                                            + "<Sequence>".length(),
                                    datacontent.indexOf("</Sequence>"));

                            ResponseTakePhoto(strSequence);

                            Intent intent = new Intent(
                                    ShareData.CAMERA_MAIN_ACTION);
                            intent.putExtra("flag", ShareData.RECEIVE_TAKEPHOTO);
                            m_context.sendBroadcast(intent);

                            recieve_takephoto = true;
                            initTakePhotoHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recieve_takephoto = false;
                                }
                            }, 3000);
                        }
                    }// end of ifelse ladder
                }// end of ifelse
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return suc;
    }

    /**
     * Acknowledges INVITESTREAM with status 200 and the session ID; any failure is swallowed, and
     * the result is always 0.
     */
    int ResponseInviteStream(String strSequence) {

        try {

            JSONObject param = new JSONObject();

            param.put("commandtype", COMMAND_INVITSTREAM);
            param.put("status", "200");
            param.put("session", "" + ID);
            param.put("commandclass", "RESPONSE");
            param.put("sequence", strSequence);
            String Response = BuildRequest(param);
            Send(Response);

        } catch (Exception ex) {

        }
        return 0;

    }

    /**
     * Sends a KEEPALIVE request with fixed sequence "1". It returns 0 even when Send fails,
     * because Send reports failure by returning -1 rather than throwing.
     */
    public int SendAlivePack() {

        int rt = 0;

        try {

            JSONObject param = new JSONObject();

            param.put("commandtype", COMMAND_KEEPALIVE);
            param.put("commandclass", "REQUEST");
            param.put("sequence", "1");
            param.put("deviceid", DEVICEID);
            String request = BuildRequest(param);

            // BuildRequest returns "" only when serialization fails.
            if (request != "") {
                Send(request);
            }

        } catch (Exception ex) {
            rt = -1;
        }

        return rt;

    }

    /**
     * Acknowledges a voice start using SessionID rather than ID. Returns 0 when the message was
     * built and handed to Send, and -1 if building threw.
     */
    int ResponseVoice(String strSequence, String toIp, String toPort, String chan) {
        int suc = -1;
        try {
            JSONObject param = new JSONObject();
            param.put("commandtype", COMMAND_VOICE);
            param.put("status", "200");
            param.put("session", SessionID);
            param.put("commandclass", "RESPONSE");
            param.put("sequence", strSequence);
            param.put("toip", toIp);
            param.put("toport", toPort);
            param.put("chan", chan);

            String Response = BuildRequest(param);
            Send(Response);
            suc = 0;// 0:成功
        } catch (Exception ex) {
        }
        return suc;
    }

    /**
     * Acknowledges PLAY with status 200 and the session ID; always returns 0.
     */
    int ResponsePlay(String strSequence) {

        try {

            JSONObject param = new JSONObject();

            param.put("commandtype", COMMAND_PLAY);
            param.put("status", "200");
            param.put("session", "" + ID);
            param.put("commandclass", "RESPONSE");
            param.put("sequence", strSequence);

            String Response = BuildRequest(param);
            Send(Response);
        } catch (Exception ex) {
        }
        return 0;

    }

    /**
     * Acknowledges TEARDOWN with status 200 and the session ID; always returns 0.
     */
    int ResponseTeardown(String strSequence) {

        try {

            JSONObject param = new JSONObject();

            param.put("commandtype", COMMAND_TEARDOWN);
            param.put("status", "200");
            param.put("session", "" + ID);
            param.put("commandclass", "RESPONSE");
            param.put("sequence", strSequence);

            String Response = BuildRequest(param);
            Send(Response);
        } catch (Exception ex) {
        }
        return 0;

    }

    // 回应下载案件相关信息包
    int ResponseSendCaseInfo(String strSequence) {
        try {
            JSONObject param = new JSONObject();
            param.put("commandtype", COMMAND_SENDCASEINFO);
            param.put("status", "200");
            param.put("session", "" + ID);
            param.put("commandclass", "RESPONSE");
            param.put("sequence", strSequence);

            String Response = BuildRequest(param);
            Send(Response);
        } catch (Exception ex) {
        }
        return 0;
    }

    // 回应服务器要求照相包
    int ResponseTakePhoto(String strSequence) {
        try {
            // No commandtype is put, so BuildTakePhoto's call to BuildCommand throws inside its
            // own catch and adds nothing.
            JSONObject param = new JSONObject();
            param.put("sequence", strSequence);
            param.put("commandclass", "RESPONSE");
            param.put("whichcommand", "SENDTAKEPHOTO");
            param.put("status", "200");
            param.put("description", "OK");

            String Response = BuildTakePhoto(param);
            Send(Response);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Acknowledges SETUP with the sink address, a fixed local port and handle, and a 40-byte
     * stream header sent in Base64 along with its length.
     */
    int ResponseSetup(String strSequence) {

        try {

            byte[] MuxStreamHeaderContext = new byte[40];

            MuxStreamHeaderContext[0] = 0x49;
            MuxStreamHeaderContext[1] = 0x4D;
            MuxStreamHeaderContext[2] = 0x4B;
            MuxStreamHeaderContext[3] = 0x48;
            MuxStreamHeaderContext[8] = 4;
            MuxStreamHeaderContext[11] = 1;
            MuxStreamHeaderContext[12] = 0x21;
            MuxStreamHeaderContext[13] = 0x72;
            MuxStreamHeaderContext[14] = 1;
            MuxStreamHeaderContext[15] = 0x10;
            MuxStreamHeaderContext[16] = (byte) 0x80;
            MuxStreamHeaderContext[17] = 0x3E;
            MuxStreamHeaderContext[20] = (byte) 0x80;
            MuxStreamHeaderContext[21] = 0x3E;
            // 40 bytes encode to 56 Base64 characters; DEFAULT also adds line-break characters to
            // the text.
            String VideoHeader = Base64.encodeToString(MuxStreamHeaderContext, Base64.DEFAULT);

            JSONObject param = new JSONObject();
            param.put("commandtype", COMMAND_SETUP);
            param.put("commandclass", "RESPONSE");
            param.put("status", "200");
            param.put("session", "" + ID);
            param.put("internetip", remotSinkIP);
            param.put("internetport", remotSinkPort);
            // The reported local port is fixed and does not come from the socket.
            param.put("localport", 2288);
            param.put("localhandle", 8);// 普通ID4，语音ID8
            param.put("sequence", strSequence);
            param.put("streamhdrbase64", VideoHeader);
            param.put("streamhdrlen", 40);


            String Response = BuildRequest(param);
            Send(Response);
        } catch (Exception ex) {

        }
        return 0;

    }

    /**
     * Writes the Command element and the REGISTER Params. A missing key throws JSONException,
     * which is swallowed and leaves the output incomplete.
     */
    void BuildRegisterParam(XmlSerializer serializer, JSONObject param) {

        try {
            serializer.startTag("", "Command");
            serializer.text("REGISTER");
            serializer.endTag("", "Command");
            serializer.startTag("", "Params");
            serializer.startTag("", "NetUnitType");
            serializer.text(param.getString("netunittype"));
            serializer.endTag("", "NetUnitType");
            serializer.startTag("", "DeviceID");
            serializer.text(param.getString("deviceid"));
            serializer.endTag("", "DeviceID");
            serializer.startTag("", "Password");
            serializer.text(param.getString("password"));
            serializer.endTag("", "Password");
            serializer.startTag("", "FirmwareVersion");
            serializer.text("V2.0 build080326");
            serializer.endTag("", "FirmwareVersion");
            serializer.startTag("", "LocalIP");
            serializer.text(param.getString("localip"));
            serializer.endTag("", "LocalIP");
            serializer.startTag("", "LocalPort");
            serializer.text(param.getString("localport"));
            serializer.endTag("", "LocalPort");
            serializer.startTag("", "Manufacture");
            serializer.text("0");
            serializer.endTag("", "Manufacture");
            serializer.endTag("", "Params");
        } catch (Exception ex) {
        }

    }

    /**
     * Writes Command KEEPALIVE with only the DeviceID parameter.
     */
    void BuildAliveParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "Command");
            serializer.text("KEEPALIVE");
            serializer.endTag("", "Command");
            serializer.startTag("", "Params");

            serializer.startTag("", "DeviceID");
            serializer.text(param.getString("deviceid"));
            serializer.endTag("", "DeviceID");
            serializer.endTag("", "Params");
        } catch (Exception ex) {

        }

    }

    /**
     * Writes the SETUP answer body. JSONObject.getString turns the numeric values, such as the
     * port and header length, into text.
     */
    void BuildSetupParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("SETUP");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");
            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.startTag("", "InternetSourceIP");
            serializer.text(param.getString("internetip"));
            serializer.endTag("", "InternetSourceIP");

            serializer.startTag("", "InternetSourcePort");
            serializer.text(param.getString("internetport"));
            serializer.endTag("", "InternetSourcePort");

            serializer.startTag("", "LocalSoucePort");
            serializer.text(param.getString("localport"));
            serializer.endTag("", "LocalSoucePort");

            serializer.startTag("", "StreamHdrBase64");
            serializer.text(param.getString("streamhdrbase64"));
            serializer.endTag("", "StreamHdrBase64");

            serializer.startTag("", "StreamHdrLen");
            serializer.text(param.getString("streamhdrlen"));
            serializer.endTag("", "StreamHdrLen");


            serializer.startTag("", "LocalHandle");
            serializer.text(param.getString("localhandle"));
            serializer.endTag("", "LocalHandle");

            serializer.endTag("", "Params");
        } catch (Exception ex) {

        }

    }

    /**
     * Writes the voice answer body; the chan value in param is not written, and UseRawVoiceData is
     * always "1".
     */
    void BuildVoiceParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("STARTVOICETALKORBROADCAST");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");
            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.startTag("", "TOIP");
            serializer.text(param.getString("toip"));
            serializer.endTag("", "TOIP");

            serializer.startTag("", "TOPORT");
            serializer.text(param.getString("toport"));
            serializer.endTag("", "TOPORT");

            serializer.startTag("", "UseRawVoiceData");
            serializer.text("1");
            serializer.endTag("", "UseRawVoiceData");

            serializer.endTag("", "Params");
        } catch (Exception ex) {

        }

    }

    /**
     * PLAY answer body: status and session only.
     */
    void BuildPlayParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("PLAY");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");
            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.endTag("", "Params");
        } catch (Exception ex) {

        }

    }

    /**
     * TEARDOWN answer body: status and session only.
     */
    void BuildTeardownParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("TEARDOWN");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");
            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.endTag("", "Params");
        } catch (Exception ex) {

        }
    }

    /**
     * SENDCASEINFO answer body: status and session only.
     */
    void BuildSendCaseInfoParams(XmlSerializer serializer, JSONObject param) {

        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("SENDCASEINFO");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");
            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.endTag("", "Params");
        } catch (Exception e) {


        }

    }

    /**
     * Picks the body writer from commandtype. COMMAND_BYESTREAM and unknown values write nothing,
     * and a missing commandtype throws and is swallowed.
     */
    void BuildCommand(XmlSerializer serializer, JSONObject param) {

        try {

            int type = param.getInt("commandtype");

            switch (type) {
                case COMMAND_REGISTER:

                    BuildRegisterParam(serializer, param);
                    break;
                case COMMAND_KEEPALIVE:

                    BuildAliveParams(serializer, param);
                    break;
                case COMMAND_SETUP:

                    BuildSetupParams(serializer, param);
                    break;
                case COMMAND_PLAY:

                    BuildPlayParams(serializer, param);
                    break;
                case COMMAND_VOICE:

                    BuildVoiceParams(serializer, param);
                    break;

                case COMMAND_TEARDOWN:

                    BuildTeardownParams(serializer, param);
                    break;

                case COMMAND_INVITSTREAM:

                    BuildInviteStreamParams(serializer, param);
                    break;

                case COMMAND_SENDCASEINFO:

                    BuildSendCaseInfoParams(serializer, param);
                    break;

                case COMMAND_BYESTREAM:

                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * INVITESTREAM answer body: status and session only.
     */
    void BuildInviteStreamParams(XmlSerializer serializer, JSONObject param) {
        try {
            serializer.startTag("", "WhichCommand");
            serializer.text("INVITESTREAM");
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");

            serializer.startTag("", "Params");
            serializer.startTag("", "Session");
            serializer.text(param.getString("session"));
            serializer.endTag("", "Session");

            serializer.endTag("", "Params");

        } catch (Exception ex) {

        }

    }

    /**
     * Wraps every message in a PPVSPMessage root with a fixed Version, the given Sequence and the
     * CommandType class, then adds the command body. Returns "" if serialization throws.
     */
    String BuildRequest(JSONObject param) {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String out = "";

        try {
            serializer.setOutput(writer);
            // Writes an XML declaration with utf-8 encoding and standalone set to yes.
            serializer.startDocument("utf-8", true);

            serializer.startTag("", "PPVSPMessage");

            serializer.startTag("", "Version");
            serializer.text("0.1");
            serializer.endTag("", "Version");

            serializer.startTag("", "Sequence");
            serializer.text(param.getString("sequence"));
            serializer.endTag("", "Sequence");

            serializer.startTag("", "CommandType");
            serializer.text(param.getString("commandclass"));
            serializer.endTag("", "CommandType");

            BuildCommand(serializer, param);

            serializer.endTag("", "PPVSPMessage");

            serializer.endDocument();
            out = writer.toString();
        } catch (Exception ex) {

        }

        return out;

    }

    /**
     * Same envelope as BuildRequest, but the photo answer's WhichCommand, Status and Description
     * are written straight after CommandType.
     */
    String BuildTakePhoto(JSONObject param) {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String out = "";
        try {
            serializer.setOutput(writer);


            serializer.startDocument("utf-8", true);

            serializer.startTag("", "PPVSPMessage");

            serializer.startTag("", "Version");
            serializer.text("0.1");
            serializer.endTag("", "Version");

            serializer.startTag("", "Sequence");
            serializer.text(param.getString("sequence"));
            serializer.endTag("", "Sequence");

            serializer.startTag("", "CommandType");
            serializer.text(param.getString("commandclass"));
            serializer.endTag("", "CommandType");

            serializer.startTag("", "WhichCommand");
            serializer.text(param.getString("whichcommand"));
            serializer.endTag("", "WhichCommand");

            serializer.startTag("", "Status");
            serializer.text(param.getString("status"));
            serializer.endTag("", "Status");

            serializer.startTag("", "Description");
            serializer.text(param.getString("description"));
            serializer.endTag("", "Description");

            BuildCommand(serializer, param);

            serializer.endTag("", "PPVSPMessage");

            serializer.endDocument();

            out = writer.toString();
        } catch (Exception ex) {

        }

        return out;

    }

    int Register() {
        int suc = 0;
        try {
            JSONObject param = new JSONObject();

            param.put("commandtype", COMMAND_REGISTER);
            param.put("commandclass", "REQUEST");
            param.put("sequence", "1");
            param.put("netunittype", "PU");
            param.put("deviceid", DEVICEID);

            if (isVIP) {
                param.put("password", "");
            } else {
                param.put("password", PASSWORD);
            }

            param.put("localip", "0.0.0.0");
            param.put("localport", LOCALPORT + "");

            String request = BuildRequest(param);

            Send(request);

        } catch (Exception ex) {

            suc = -1;
        }

        return suc;
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, which may be
     * IPv6. Returns null when there is none or when listing the interfaces fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }

    /**
     * Looper thread that owns all timers, so registering and keepalives run in sequence on one
     * thread while the receive thread only sets flags.
     */
    class MainMessageThread extends Thread {

        public Handler mhandler;

        public void run() {

            Message registerMessage = new Message();

            registerMessage.what = MESSAGE_REGISTER;

            try {

                Looper.prepare();
                // Created after Looper.prepare so that the handler is bound to this thread's
                // queue.
                mhandler = new Handler() {

                    public void handleMessage(Message msg) {

                        switch (msg.what) {

                            case MESSAGE_REGISTER: {
                                // Retries every 3000 ms until bRegister is set. With attempts at
                                // 0, 3 and 6 seconds and no answer, the third attempt broadcasts
                                // FAIL_REGIST, resets count, and retrying continues.
                                if (bRegister == false) {
                                    Register();

                                    Message registerMessage = obtainMessage(MESSAGE_REGISTER);

                                    registerMessage.what = MESSAGE_REGISTER;

                                    sendMessageDelayed(registerMessage, 3000);

                                    count++;

                                    if (count == 3) {

                                        Intent intent = new Intent(
                                                ShareData.CAMERA_MAIN_ACTION);
                                        intent.putExtra("flag", ShareData.FAIL_REGIST);
                                        m_context.sendBroadcast(intent);

                                        count = 0;

                                    }

                                }

                                break;

                            }

                            case MESSAGE_KEEPALIVE:

                                // A reply since the last tick resets the miss count and keeps the
                                // chain going.
                                if (rcv_alive == 1) {

                                    keepalive_count = 0;
                                    bsendkeepAlive = true;

                                } else {

                                    keepalive_count++;
                                    // After three ticks without a reply, registration is dropped
                                    // and the keepalive chain stops. REGISTER is sent at once, and
                                    // the posted MESSAGE_REGISTER sends it again and restarts the
                                    // retry timer. The next 200 answer restarts the keepalive
                                    // chain, because bRegister is false again.
                                    if (keepalive_count == 3) {

                                        bRegister = false;
                                        bsendkeepAlive = false;

                                        Register();

                                        Message registerMessage = obtainMessage(MESSAGE_REGISTER);

                                        registerMessage.what = MESSAGE_REGISTER;

                                        sendMessage(registerMessage);
                                    }

                                }

                                // While the chain runs, a keepalive is sent even after a miss.
                                // With 30 seconds, misses at 30, 60 and 90 seconds reach the limit
                                // at 90.
                                if (bsendkeepAlive) {

                                    SendAlivePack();

                                    Message infoMessage = obtainMessage(MESSAGE_KEEPALIVE);

                                    infoMessage.what = MESSAGE_KEEPALIVE;

                                    sendMessageDelayed(infoMessage, keepAliveSeconds * 1000);

                                    // Cleared after sending, so only a reply that arrives before
                                    // the next tick counts.
                                    rcv_alive = 0;
                                }

                                break;
                        }

                    }
                };

                // Queued before the loop starts, so the first REGISTER goes out as soon as
                // Looper.loop runs.
                mhandler.sendMessage(registerMessage);

                Looper.loop();

            } catch (Exception ex) {

            }

        }

    };

    /**
     * Blocks on the shared socket and hands matching datagrams to ParserReponse. Any exception,
     * including the one thrown when stop closes the socket, ends the thread silently.
     */
    class UDPReceiveThread extends Thread {

        public void run() {

            try {

                bclientStart = true;

                byte[] buffer = new byte[BUFFER];// UDP回应
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                while (bclientStart) {
                    udpSocket.receive(packet);
                    // Only the platform registered with is heard: its address and port, as Send uses them.
                    if (packet != null && remotIP.equals(packet.getAddress())
                            && packet.getPort() == REMOTPORT) {
                        ParserReponse(packet.getData(), packet.getLength());
                    }
                    // receive shrinks the packet length to the datagram it got; without this
                    // reset, later datagrams would be cut to that length.
                    packet.setLength(buffer.length);
                }
            } catch (Exception e) {

            }
        }

    };

}
