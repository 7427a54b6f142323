/*
 * Wraps two blocking HTTP calls that report failure through their String result instead of
 * throwing. HttpPost sends a body-less POST with Apache HttpClient, using the connect timeout set
 * through setConnentTimeOut, and maps the status code to a result string. HttpUpload streams one
 * file as a hand-built multipart/form-data request over HttpURLConnection and returns the response
 * body. Both wait on the network, so Android requires them to run off the main thread.
 */
package com.dradatra.cpic.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*
* 所有的Http请求在此处进行
* 		构造方法：Http_Manager();
* 功能：包括http的Post请求 和 文件上传
* 		成员方法：
* 		http的Post请求(参数：0、要post去的URL地址  1、Post/Upload 的POST_TYPE)
* 		public String HttpPost(String mUrl, int POST_TYPE ) throws UnknownHostException
* 
* 		文件上传(参数：0、要上传地址uploadUrl、1、要上传文件路径fileDirectory、 2、文件名fileName)
* 		public String HttpUpload(String uploadUrl,String fileDirectory, String fileName)
* 
*/
public class Http_Manager 
{
	/**
	 * In milliseconds; only HttpPost reads it, because HttpUpload sets its own 15000 ms.
	 */
	private int 						ConnectTimeout 		= 15000;
	
	/***** Http_Manager构造函数 *****/
	public Http_Manager()
	{
		
	}
	
	public void setConnentTimeOut(int time)
	{
		ConnectTimeout = time;
	}

	/***** 登录、评价、详细案件列表 常量 *****/
	public final static int 				POST_LOGIN 					= 0x0000;
	/**
	 * Only POST_LOGIN changes how HttpPost behaves: it selects UTF-8 decoding, while the other
	 * codes decode with the platform default charset.
	 */
	public final static int 				POST_RATING 				= 0x0001;
	public final static int 				POST_GET_CASE_RESULT 		= 0x0002;
	public final static int 				POST_GET_CASE_STATUS 		= 0x0003;
	
	/*****
	 * HTTP Post请求，参数：要post去的URL地址
	 * 返回值：String类型的response，请求出错则返回空串。
	 ** **/
	public String HttpPost(String mUrl, int POST_TYPE ) throws UnknownHostException 
	{
		String strXml = null;
		StringBuilder sb= new StringBuilder();
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,ConnectTimeout);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		// The request carries no entity, so anything the server needs has to travel in mUrl
		// itself.
		HttpPost request = new HttpPost(mUrl);
		HttpResponse response = null;
		
		//提交请求响应
		int StatusCode = -1;
		// Every exception thrown by execute, UnknownHostException included, is caught here and
		// turned into an empty string, so the declared throws clause is not reached from this
		// block.
		try
		{
			response = httpclient.execute(request);
			StatusCode = response.getStatusLine().getStatusCode();
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			sb.append("");
			strXml = new String(sb);
			return strXml;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			sb.append("");
			strXml = new String(sb);
			return strXml;
		} 
		catch (ConnectTimeoutException e)
		{
			e.printStackTrace();
			sb.append("");
			strXml = new String(sb);
			return strXml;
		} 
		catch (SocketException e)
		{
			e.printStackTrace();
			sb.append("");
			strXml = new String(sb);
			return strXml;
		}
		catch (SocketTimeoutException e)
		{
			sb.append("");
			strXml = new String(sb);
			return strXml;
		}
		catch (Exception e) 
		{
			sb.append("");
			strXml = new String(sb);
			e.printStackTrace();
			return strXml;
		}
		
		//返回响应信息 
		byte[] bResult=null;
		
		 // The result depends on the status code. 200 gives the decoded body. 408 gives the text
		 // "408". 404 gives a fixed message with the code appended. Any other status, for example
		 // 500, leaves strXml null, so callers have to check for null as well as "".
		 if (StatusCode == 200)  
		 {
			 try 
			 {
				 // The whole entity is read into memory, and a read failure returns "" just like
				 // the transport errors.
				 bResult = EntityUtils.toByteArray(response.getEntity());
			 } 
			  catch (IOException e) 
			  {
				 e.printStackTrace();
				 return "";
			  }
				 
			  if(POST_TYPE==POST_LOGIN)//如果是POST登陆信息
			  {
				  try
				  {
					   strXml = new String(bResult, "UTF-8");
				  }
				  catch (UnsupportedEncodingException e) 
				  {
					   e.printStackTrace();
				   }
			    } 
			    else
			    {
				    strXml = new String(bResult);
			    }
			} 
		 
			if (StatusCode == 408) 
			{
				sb.append(StatusCode);
				strXml = new String(sb);
				// abort ends the timed-out request and releases its connection.
				request.abort();
			} 
			
			if (StatusCode != 101) 
			{
			    if(StatusCode == 404 )
			    {
			        sb.append("\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + StatusCode);
			        strXml = new String(sb);
			    }
			}
		return strXml;
	}

	/**
	 * android上传文件到服务器
	 * @param uriString 接口地址
	 * @param filePathName 上传文件的路径
	 * @param fileName 上传文件的文件名
	 * @return 服务器的响应内容，出错则返回空串
	 * @throws IOException
	 */
	public String HttpUpload(String uriString, String filePathName,String fileName) throws IOException 
	{
		// result stays null unless the server answers 200, so a non-200 reply returns null while a
		// thrown exception returns "".
		String result = null;
		// Parts are delimited by two hyphens plus this boundary, and the body ends with the
		// boundary followed by two more hyphens, as multipart/form-data requires.
		String boundary = "---------------------------7dd2a1f3b0416";
		String end = "\r\n";
		String twoHyphens = "--";
		// The path is plain concatenation, so filePathName needs a trailing separator:
		// "/sdcard/pics/" and "a.jpg" give "/sdcard/pics/a.jpg".
		File file=new File(filePathName+fileName);
		int res;
		try
		{
			URL url = new URL(uriString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);  
			conn.setDoOutput(true);  
			conn.setUseCaches(false);  
			conn.setRequestMethod("POST");  
			conn.setRequestProperty("Accept", "image/gif,image/x-xbitmap,image/jpeg,image/pjpeg,*/*"); 
			conn.setRequestProperty("Accept-Language", ""); 
			// The boundary named in this header must match the one written into the body below.
			conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" +boundary);  
			conn.setRequestProperty("Cookie","LastUser=root;root=<PASSWORD>;yc=1;PHPSESSID=<SESSION_ID>");  
			conn.setRequestProperty("Connection", "keep-alive"); 
			conn.setRequestProperty("Cache-Control", " no-cache");
			conn.setRequestProperty("Referer", "http://203.0.113.34/testpic.php"); 
			// getOutputStream connects, so every request property has to be set before this line.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			
			StringBuilder split=new StringBuilder();
			 //发送multipart头部
			split.append(twoHyphens + boundary + end);
			split.append("Content-Disposition: form-data; "
					+ "name=\"userfile\"; " + "filename=\"");
			// The part header is written in three pieces so that only the file name is encoded as
			// UTF-8, while the surrounding text uses the default charset.
			outStream.write(split.toString().getBytes());
			
			outStream.write(fileName.getBytes("UTF-8"));
			
			// The blank line (two CRLFs) ends the part headers; no Content-Type is sent for the
			// part, only the field name "userfile" and the file name.
			outStream.write(("\"" + end + end).getBytes());	
			
			 //读取文件数据，然后使用DataOutputStream传送  
			InputStream in = new FileInputStream(file);  
			byte[] buffer = new byte[102400];
			int len = 0;  
			// Copies the file in 102400-byte chunks until read returns -1 at end of file.
			while ((len = in.read(buffer)) != -1)
			{
				outStream.write(buffer, 0, len);  
			}
			in.close(); 
			// The closing delimiter begins with CRLF so the file bytes end the part: "\r\n--" +
			// boundary + "--\r\n".
			byte[] end_data = (end+ twoHyphens + boundary+ twoHyphens + end).getBytes();  
			outStream.write(end_data);  
			outStream.flush();
			res = conn.getResponseCode();
			if (res == 200)
			{
				in = conn.getInputStream();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] bi=new byte[1024];
				while( (len = in.read( bi )) != -1 )
					bo.write(bi, 0, len);
				// The response is decoded with the platform default charset, unlike the UTF-8 file
				// name sent in the request.
				result = new String(bo.toByteArray());
	         }
			outStream.close();
			conn.disconnect();
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			result = new String("");
			return result;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			result = new String("");
			return result;
		} 
		catch (ConnectTimeoutException e)
		{
			e.printStackTrace();
			result = new String("");
			return result;
		} 
		catch (SocketException e)
		{
			e.printStackTrace();
			result = new String("");
			return result;
		}
		catch (FileNotFoundException e)
		{
			// A missing file is reported here by the FileInputStream constructor, after the
			// multipart header has already been written.
			e.printStackTrace();
			result = new String("");
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "";
			return result;
		}
		return result;
	}
			
}
