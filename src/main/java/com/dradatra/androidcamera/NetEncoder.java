/*
 * Turns camera frames and audio into packets for a streaming server and sends them over UDP or
 * TCP, optionally recording the encoded video to a file. addFrame compresses each frame with
 * H264Encoder, then GetOneFramePackages wraps the NAL unit in a 13-byte header from MakeHKHeader
 * plus a 12-byte RTP-style header, fragmenting large units, and appends the packets to the static
 * packageList. SendVideoThread, started by StartSendVideo, drains that list from its head until
 * StopSendVedio clears bSendVideo. Talkback audio goes separately as 96-byte datagrams on the
 * static AudioSocket. The constructor must run first, since initSession creates the encoder, list
 * and socket.
 */
package com.dradatra.androidcamera;

import android.content.Context;

import com.dradatra.cpic.global.ShareData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetEncoder 
{
	/**
	 * Largest slice of a NAL unit body, in bytes, carried by one packet; longer bodies are split
	 * into fragments of this size.
	 */
	public   final static int RTP_MAXPACK = 1099;
	//RTP协议相关
	public static DatagramSocket AudioSocket;	
	private long videoSeqNum = 0;
	private long audioSeqNum = 0;
	/**
	 * Counter for the 13-byte header, bumped by every MakeHKHeader call, so video, audio and
	 * stream-head packets share one sequence; only its low 16 bits go on the wire, so after 32767
	 * the bytes read 0x80 0x00, i.e. 32768, and keep counting up.
	 */
	private short  HKseq = 0;
	final int videoPT = 1;
	final int audioPT = 0;
	/**
	 * Advances by 90000/fps per video frame, e.g. 3600 at 25 fps.
	 */
	private long videoTimestamp =0;
	private long audioTimestamp =0;
	//视频参数
	public  int mBitRate;	
	public  int fps;
	int videoWidth;	//视频宽度
	int videoHight;//视频高度
	int dwDelayTime;
	public   boolean bSendVideo; 	//是否发送视频流
	public   boolean bSendVoiceTalkAudio;	//是否发送语音对讲音频流
	private UDPForVideo UFV;
	private UDPForAudio UFA;
	private TCPForVideo TFV;
	private AndroidDecode Decode;	
	private String  caseId;
	public String   ConnectType;
	public class VideoPackage
	{
		public int frameType;
		public int frameSize;		
		public byte[] framePayload = null;
	}
	/**
	 * Static queue of finished packets filled by the methods of this class and emptied by
	 * SendVideoThread; its head is the next packet sent.
	 */
	public static List<byte []> packageList;
    H264Encoder h264Encoder;
    //文件
	RecoderFile rFile;
    /**
     * True until a key frame is queued after StartSendVideo, so sending always begins at a key
     * frame.
     */
    boolean bFirstSend ;
    boolean isSave;
    
	public NetEncoder(int Width,int Hight,int fFrame,int bitRate,int sign,String server,Context ctx,boolean openVideo)
	{
		fps = fFrame;
		mBitRate = bitRate;
		dwDelayTime = sign;
		videoHight = Hight;
		videoWidth = Width;
		isSave = openVideo;
		initSession();		
	}
		
	/**
	 * Creates the decoder, the packet list, the encoder and the audio socket and, if recording,
	 * writes SPS and PPS ahead of any frame; a failure is only printed and leaves the later fields
	 * null, and the result is always 0.
	 */
	private int initSession()
	{
		try
		{	
			Decode = new AndroidDecode();
			// The camera, audio and sender threads share it under different locks, so the list is synchronized.
			packageList = Collections.synchronizedList(new ArrayList<byte []>());
			h264Encoder = new H264Encoder(videoWidth,videoHight,fps);		
			AudioSocket = new DatagramSocket();
			if(isSave)
			{
				rFile = new RecoderFile();		
				rFile.SaveHead(h264Encoder.sps, h264Encoder.pps);
			}
		}
		catch(Exception socketException)
		{
			socketException.printStackTrace();
			System.out.println("RTPSession failed to obtain port");
		}
		return 0;
	}
	
	public int stopWork()
	{
		StopSendVedio();
		StopTalkBack();
		// AudioSocket is static, so closing it affects every NetEncoder instance.
		AudioSocket.close();
		if(isSave)
		{
			rFile.StopSave();
		}
		return 0;
	}
	//================================开启或关闭视频流===========================================================================
	public void StartSendVideo(String connectType,InetAddress Addr,int port)
	{
		bSendVideo = true;
		bFirstSend = true;
		// Any type other than "UDP" selects TCP.
		if(connectType.equals("UDP"))
		{
			ConnectType = "UDP";
			UFV = new UDPForVideo(10086,port,Addr,mBitRate,fps);
			// If the sender did not come up, returns without starting the thread that drains
			// packageList.
			if(!UFV.isAlive())
			{
				return;
			}
		}
		else
		{	
			ConnectType = "TCP";
			TFV = new TCPForVideo(Addr, port,mBitRate,fps);
			if(!TFV.isAlive())
			{
				return;
			}
		}
		SendVideoThread thr = new SendVideoThread();
		thr.start();
	}

	public void clearStream()
	{
		// Locks the list itself, the same monitor the sender thread holds while taking the head.
		synchronized (packageList) 
		{
			packageList.clear();
		}
	}
	public  void addStreamHead()
	{
		// 53 bytes: a 13-byte header from MakeHKHeader followed by a 40-byte block of fixed
		// fields; GetOneFramePackages queues it ahead of the SPS and PPS before each key frame.
		byte [] MuxStreamHeader = new byte[53];
		
		byte [] hkHeader = MakeHKHeader(videoTimestamp, videoSeqNum, true);
		System.arraycopy(hkHeader, 0, MuxStreamHeader, 0, 13);
		byte [] MuxStreamHeaderContext = new byte[40];
		MuxStreamHeaderContext[0] = 0x49;//固定标识
		MuxStreamHeaderContext[1] = 0x4D;
		MuxStreamHeaderContext[2] = 0x4B;
		MuxStreamHeaderContext[3] = 0x48;		
		MuxStreamHeaderContext[8]= 4; //文件类型		
		MuxStreamHeaderContext[11]= 1;//交叉
		MuxStreamHeaderContext[12]= 0x21;//平台
		MuxStreamHeaderContext[13]= 0x72;   //线程id	
		MuxStreamHeaderContext[14]= 1;//保留3		
		MuxStreamHeaderContext[15]= 0x10;//帧头长度
		MuxStreamHeaderContext[16]= (byte) 0x80;//码流信息	
		MuxStreamHeaderContext[17]= 0x3E;//帧率	
		MuxStreamHeaderContext[20]= (byte) 0x80;//码流总数
		MuxStreamHeaderContext[21]= 0x3E;//帧率		
		System.arraycopy(MuxStreamHeaderContext, 0, MuxStreamHeader, 13, 40);
		synchronized (packageList) 
		{
			packageList.add(MuxStreamHeader);
		}		
	}
	public void StopSendVedio()
	{		
		// Clearing the flag ends the loop in SendVideoThread after its current pass.
		bSendVideo = false;
		if(UFV!= null)
		{
			UFV.Stop();
		}
		if(TFV!= null)
		{
			TFV.CloseTCPSocket();
		}		
		synchronized (this) 
		{
			packageList.clear();
		}
	}	
	public boolean isTalkBack()
	{
		return bSendVoiceTalkAudio;
	}
	public void StartTalkBack(List<byte[]> list)
	{
		bSendVoiceTalkAudio = true;
		UFA = new UDPForAudio(list);
		UFA.start();
	}
	public void StopTalkBack()
	{
		if(UFA != null)
		{
			UFA.Stop();
		}
		bSendVoiceTalkAudio = false;
	}
	
	/**
	 * Big-endian low 16 bits, e.g. 0x1234 gives {0x12, 0x34}; higher bits are dropped.
	 */
	public byte[] uIntIntToByteWord(int iValue)
	{
		byte[] byteWord =new byte[2];
		byteWord[0] = (byte) ((iValue>>8) & 0xFF);
		byteWord[1] = (byte) (iValue & 0xFF);
		return byteWord;
	}
	/**
	 * Big-endian low 32 bits of the value, e.g. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
	 */
	public byte[] uIntLongToByteWord(long iValue)
	{
		int temp = (int)iValue;
		byte[] byteWord =new byte[4];
		byteWord[0] = (byte) ((temp>>24) & 0xFF);
		byteWord[1] = (byte) ((temp>>16) & 0xFF);
		byteWord[2] = (byte) ((temp>>8) & 0xFF);
		byteWord[3] = (byte) (temp & 0xFF);
		return byteWord;
	}
	
	/**
	 * Layout: two fixed bytes, HKseq in bytes 2–3, zero in bytes 4–7, StreamServer.ID in bytes
	 * 8–11, and the header's own length 13 in byte 12.
	 */
	byte [] MakeHKHeader(long timestamp,long seqnum,boolean mark)
	{
		HKseq++;
		byte[] header = new byte[13];
		header[12] = 0x0D;//帧头大小
		byte [] headerbyte = {(byte) 0x80,(byte) 0x60};
		byte [] seqBit =uIntIntToByteWord(HKseq);
		byte [] timestampBit = uIntLongToByteWord(0);
		byte [] bitID =uIntLongToByteWord(StreamServer.ID);				
		System.arraycopy(headerbyte, 0, header, 0, 2);
		System.arraycopy(seqBit, 0, header, 2, 2);
		System.arraycopy(timestampBit, 0, header, 4, 4);
		System.arraycopy(bitID, 0, header, 8, 4);	
		return header;
	}
	
	/**
	 * Version 2 in the first byte, then the low 16 bits of seqnum, the low 32 bits of timestamp
	 * and sID; the second byte is 0x60, or 0xE0 when mark is set, and the audio payload type
	 * forces 0xE2 whatever the mark.
	 */
	byte [] MakeRTPHeader(long timestamp,long seqnum,boolean mark,long sID,int pt)
	{		
		byte[] header = new byte[12];
		byte [] headerbyte = {(byte) 0x80,0x60};
		if(mark)
		{
			headerbyte[1] = (byte) 0xE0;
		}
		if(pt == audioPT)
		{
			headerbyte[1] =(byte)0xE2 ;
		}
		byte [] seqBit =uIntIntToByteWord((int)seqnum);
		byte [] timestampBit = uIntLongToByteWord(timestamp);
		byte [] bitID =uIntLongToByteWord(sID);		
		System.arraycopy(headerbyte, 0, header, 0, 2);
		System.arraycopy(seqBit, 0, header, 2, 2);
		System.arraycopy(timestampBit, 0, header, 4, 4);
		System.arraycopy(bitID, 0, header, 8, 4);		
		return header;
	}
	
	/**
	 * Concatenates the 13-byte header, the 12-byte header and buf, so the payload starts at offset
	 * 25; any exception, such as a null buf, yields null.
	 */
	byte[] CombileHKRTP(long timestamp,long seqnum,byte[] buf,boolean mark,long sID, int pt)
	{
		byte [] rtpPack = null;
		try
		{
			byte[] HK = MakeHKHeader(timestamp, seqnum, mark);
			byte[] RTP = MakeRTPHeader(timestamp, seqnum, mark,sID,pt);
			rtpPack = new byte[RTP.length+buf.length+HK.length];
			System.arraycopy(HK, 0, rtpPack, 0, HK.length);
			System.arraycopy(RTP, 0, rtpPack, HK.length, RTP.length);
			System.arraycopy(buf, 0, rtpPack, HK.length+RTP.length ,buf.length);
		}
		catch(Exception ex)
		{
			
		}
		return rtpPack;
	}
	/**
	 * input must hold at least 1280 bytes: each 640-byte half goes through Decode.setFrame and the
	 * first 40 bytes of each result fill output[0..39] and output[40..79]; a failure leaves output
	 * partly written.
	 */
	public void compressG723Frame(byte []input,byte []output)	 
	{
		try
		{
			byte [] frame = new byte[640];
			System.arraycopy(input, 0, frame, 0, 640);
			byte []result = Decode.setFrame(frame, 640);
			System.arraycopy(result, 0, output, 0, 40);
			System.arraycopy(input, 640, frame, 0, 640);
			result = Decode.setFrame(frame, 640);
			System.arraycopy(result, 0, output, 40, 40);
					
		}
		catch(Exception io)
		{
			
		}		
	}
	/**
	 * Sends one 96-byte datagram: a 16-byte header holding type byte 0x41, two zero bytes and
	 * 0x10, the four address bytes of StreamServer.TalkIP, the session id, the talk channel and
	 * the talk port, then the first 80 bytes of buf, addressed to ShareData.SERVERIP on
	 * StreamServer.REMOTPORT; errors, a short buf included, are dropped silently.
	 */
	public void sendVoiceTalkAudio(byte[] buf)
	{
		try
		{
			byte[] sendCode = new byte[96];
			//构造语音对讲的音频音频流
			byte[] ID = uIntLongToByteWord(Integer.valueOf(StreamServer.SessionID).intValue()); 
			final int SERVER_VE_RTP_PT = 0x41;
			byte[] bitchan = uIntIntToByteWord(StreamServer.TalkChan); 
			byte[] bitport = uIntIntToByteWord((int)StreamServer.TalkPort); 
			byte[] audioHeader =new  byte[16];
			InetAddress remoteAudioAddress = InetAddress.getByName(StreamServer.TalkIP);
			byte[] IP = remoteAudioAddress.getAddress();
			byte [] btype ={SERVER_VE_RTP_PT,0x0,0x0,0x10};	
			System.arraycopy(btype, 0, audioHeader, 0, 4);
			System.arraycopy(IP, 0, audioHeader, 4, 4);
			System.arraycopy(ID, 0, audioHeader, 8, 4);
			System.arraycopy(bitchan, 0, audioHeader, 12, 2);
			System.arraycopy(bitport, 0, audioHeader, 14, 2);
			System.arraycopy(audioHeader, 0, sendCode, 0, 16);
			System.arraycopy(buf, 0, sendCode, 16, 80);
			InetAddress addrSer = InetAddress.getByName(ShareData.SERVERIP);
			DatagramPacket pck = new DatagramPacket(sendCode,sendCode.length,addrSer, StreamServer.REMOTPORT);				
			if(AudioSocket != null)
			{
				AudioSocket.send(pck);
			}				
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * With bsingle the unit goes whole behind a one-byte NAL header; otherwise it becomes an H.264
	 * FU-A fragment: an indicator of type 28 carrying the NRI bits, then a header with S (start),
	 * E (end) and R bits above the original NAL type. The result is wrapped by CombileHKRTP, and a
	 * null src returns null.
	 */
	public byte [] MakeHKPacket(byte [] src,int forbidden_bit,int nal_reference_idc,int nal_unit_type,int S,int E, int R,boolean bsingle,long seqNum,long timestamp,long sID,int pt,Boolean mark)
	{
		byte [] rtpPack = null;
		byte [] pack;
		int FUIndicator = 0;
		int FUHeader = 0;
		int naluHeader = 0;	
		if(bsingle)
		{
			naluHeader = naluHeader|forbidden_bit <<7;
			naluHeader = naluHeader| nal_reference_idc;
			naluHeader = naluHeader| nal_unit_type;

			try
			{
				pack = new byte [src.length+1];
				pack[0] = (byte) naluHeader;
				System.arraycopy(src, 0, pack, 1, src.length);
			}
			catch(Exception ex)
			{
				return rtpPack;
			}
		}
		else
		{
			try
			{
				FUIndicator = FUIndicator|forbidden_bit <<7;
				FUIndicator = FUIndicator| nal_reference_idc;
				FUIndicator = FUIndicator| 28; //'11100'					
				FUHeader = FUHeader|S <<7;
				FUHeader = FUHeader|E <<6;
				FUHeader = FUHeader|R <<5;					
				FUHeader = FUHeader| nal_unit_type;
				pack = new byte[src.length + 2];
				pack[0] = (byte) FUIndicator; 
				pack[1] = (byte) FUHeader; 
				System.arraycopy(src, 0, pack, 2, src.length);
			}
			catch(Exception ex)
			{
				return rtpPack;
			}		
		}
		try
		{	
			rtpPack = CombileHKRTP(timestamp,seqNum,pack,mark,sID,pt);
		}
		catch (Exception e)
		{

		}
		return rtpPack;
	}

	public boolean isSendVedio()
	{
		return bSendVideo;
	}
	
	
	//====================================图像数据处理函数================================================
	List<byte []> GetOneFramePackages(int nFrameType,int NumBytes,byte[] FrameData)
	{		
		try		
		{
			// A key frame (type 0) is preceded by the stream head, SPS and PPS packets, all with
			// the current timestamp.
			if(nFrameType == 0)
			{
				addStreamHead();
				addSPSpacket();
				addPPSpacket();
			}
			// The first byte is the NAL header; NRI and type keep their bit positions, and the
			// remaining NumBytes-1 bytes become the payload.
			int forbidden_bit = FrameData[0] & 0x80;
			int nal_reference_idc = FrameData[0] & 0x60;
			int nal_unit_type = FrameData[0] & 0x1f;
			byte [] src = new byte[NumBytes-1];
			System.arraycopy(FrameData, 1, src, 0, src.length);
			if(src.length  > RTP_MAXPACK)
			{						
				// Ceiling division: e.g. 2499 payload bytes give (2499+1098)/1099 = 3 fragments of
				// 1099, 1099 and 301 bytes, with S on the first and E plus the marker on the last;
				// an exact multiple leaves leftSize 0, so the last fragment stays full.
				int packNum = (src.length+RTP_MAXPACK-1)/RTP_MAXPACK;
				int leftSize = src.length%RTP_MAXPACK;	
				for(int packID = 0; packID < packNum; packID++)
				{
					int S = 0;
					int E = 0;
					int R = 0;
					int Len = RTP_MAXPACK;
					Boolean mark = false;
					if(packID == 0)
					{
						S = 1;
					}					
					if(packID == (packNum - 1))
					{
						if(leftSize>0)
						{
							Len = leftSize;
						}
						E = 1;
						mark = true;						
					}
					byte [] data = new byte[Len];
					System.arraycopy(src, packID*RTP_MAXPACK, data, 0, Len);
					// Every fragment of the frame carries the same timestamp; the sequence number
					// advances only when a packet was built.
					byte[] Package = MakeHKPacket(data,forbidden_bit ,nal_reference_idc,nal_unit_type,S,E,R,false,videoSeqNum,videoTimestamp,StreamServer.ID,videoPT,mark);	
					if(Package != null)
					{
						synchronized(this)
						{
							packageList.add(Package);
						}
						videoSeqNum++;
					}
				}
				// The timestamp moves once per frame, after all its fragments.
				videoTimestamp += 90000/fps;
			}
			else
			{
				byte [] data = new byte[src.length];
				System.arraycopy(src, 0, data, 0, src.length);
				// A small unit goes out whole with the marker set.
				byte[] Package = MakeHKPacket(data,forbidden_bit ,nal_reference_idc,nal_unit_type,0,0,0,true,videoSeqNum,videoTimestamp,StreamServer.ID,videoPT,true);	
				if(Package != null)
				{
					synchronized(this)
					{
						packageList.add(Package);
					}
					videoSeqNum++;
				}
				videoTimestamp += 90000/fps;
			}	
		}catch(Exception ex)
		{
			
		}	
		// Returns the shared queue, not just this frame's packets; an exception stops packetizing
		// partway through the frame and is dropped.
		return packageList;
	}
	/**
	 * Queues the encoder's PPS as a single-unit packet without the marker; addSPSpacket does the
	 * same for the SPS, and GetOneFramePackages calls it first.
	 */
	private void addPPSpacket()
	{
		int forbidden_bit_CONFIG = h264Encoder.pps[0] & 0x80;
		int nal_reference_idc_CONFIG = h264Encoder.pps[0] & 0x60;
		int nal_unit_type_CONFIG = h264Encoder.pps[0] & 0x1f;
		byte [] data = new byte[h264Encoder.pps.length -1];
		System.arraycopy(h264Encoder.pps, 1, data, 0,data.length );
		byte[] ppsPacket = MakeHKPacket(data,forbidden_bit_CONFIG, nal_reference_idc_CONFIG,nal_unit_type_CONFIG,0,0,0,true,videoSeqNum,videoTimestamp,StreamServer.ID,videoPT,false);
		if(ppsPacket != null)
		{
			synchronized(this)
			{
				packageList.add(ppsPacket);
			}
			videoSeqNum++;
		}
	}
	private void addSPSpacket()
	{
		int forbidden_bit_CONFIG = h264Encoder.sps[0] & 0x80;
		int nal_reference_idc_CONFIG = h264Encoder.sps[0] & 0x60;
		int nal_unit_type_CONFIG = h264Encoder.sps[0] & 0x1f;
		byte [] data = new byte[h264Encoder.sps.length -1];
		System.arraycopy(h264Encoder.sps, 1, data, 0,data.length );
		byte[] Package = MakeHKPacket(data,forbidden_bit_CONFIG, nal_reference_idc_CONFIG,nal_unit_type_CONFIG,0,0,0,true,videoSeqNum,videoTimestamp,StreamServer.ID,videoPT,false);
		if(Package != null)
		{
			synchronized(this)
			{
				packageList.add(Package);
			}
			videoSeqNum++;
		}	
	}
	
	
	//================图像数据===========================
	public int addFrame(byte[] data)
	{	
		if(data == null)
		{
			return 0;
		}
		// When buffSize is 0 after encoding, the frame is neither saved nor sent.
		h264Encoder.compressFrame(data);
		if(h264Encoder.buffSize == 0)
		{
			return 0;
		}
		if(isSave)
		{
			rFile.SaveVideoFrame(h264Encoder.h264Buff, h264Encoder.buffSize);
		}
		if(bSendVideo)
		{
			int frameType;
			// A first byte of 0x65 is an H.264 IDR-slice NAL header, so the frame counts as a key
			// frame; any other header counts as type 1.
			if(h264Encoder.h264Buff[0] == 0x65)
			{
				frameType = 0;
			}
			else
			{
				frameType = 1;
			}
			// Until the first key frame after StartSendVideo, non-key frames are dropped rather
			// than queued.
			if((!bFirstSend)||(frameType == 0))
			{
				bFirstSend = false;
				GetOneFramePackages(frameType, h264Encoder.buffSize, h264Encoder.h264Buff);
			}
		}
		return 0;
	}
	public void addRTPAudioFrame(byte[] data)
	{
		// 105 bytes: the 13-byte header, a 12-byte header with the audio payload type and fixed
		// source id 123, then the first 80 bytes of data; the audio timestamp advances 320 per
		// frame.
		byte[] Package = new byte[105];
		byte [] hkHeader = MakeHKHeader(0, audioSeqNum, true);
		byte [] rtpHeader = MakeRTPHeader(audioTimestamp, audioSeqNum, true,123,audioPT);
		System.arraycopy(hkHeader, 0, Package, 0, 13);
		System.arraycopy(rtpHeader, 0, Package, 13, 12);
		System.arraycopy(data, 0, Package, 25, 80);	
		synchronized(this)
		{
			packageList.add(Package);
		}
		audioSeqNum++;		
		audioTimestamp += 320;
	}
	
    /**
     * Consumer of packageList: while bSendVideo holds, it removes packets from the head one at a
     * time and hands them to UFV or TFV as ConnectType says, sleeping 10 ms whenever the list runs
     * empty. A 29-byte packet is preceded by a pause of half a frame interval, e.g. 1000/25/2 = 20
     * ms at 25 fps. A send error ends the current drain pass but not the loop.
     */
    public class SendVideoThread extends Thread 
    {
    	public void run()
    	{
    		try
    		{    			
    			while (bSendVideo) 
    			{   
    				byte [] data;
					int size = packageList.size();
					int nPackagesPerTime = (size+99)/100;	
					try 
					{
						while (  packageList.size()>0) 
						{
							// Under the list's own lock, which clearStream and the list's adds hold too.
							synchronized(packageList)
							{
								data = packageList.get(0);
								packageList.remove(0);
							}
							if(data.length == 29)
							{
								Thread.sleep(1000/fps/2);
							}
							if(ConnectType.equals("UDP"))
							{
								UFV.Send(data);
							}
							else
							{
								TFV.Send(data);
							}
						}
						Thread.sleep(10);						
					}catch (Exception e) 
					{
					
					}
				}
    			bFirstSend = true;
    		}
    		catch(Exception ex)
    		{
    			
    		}	
    	}
    }
	/**
	 * Appends data to FileName, creating the file if absent; the stream is closed even when the
	 * write fails, and all errors are swallowed.
	 */
	public void RecordFile(byte[] data, String FileName)

	{
		try
		{
			File f = new File(FileName);
			if(!f.exists())
			{	
				f.createNewFile();
			}
	
			BufferedOutputStream osw = new BufferedOutputStream(new FileOutputStream(FileName,true));
			try
			{
				osw.write(data);
			}
			finally
			{
				osw.close();
			}
		}
		catch (Exception ex) 
		{
			
		}			 
	}
}
