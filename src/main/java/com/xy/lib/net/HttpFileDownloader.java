/*
 * Fetches an HTTP resource either into a string or into a file on disk. The constructor opens one
 * connection, and downloadAsString and down both read from that same connection. down writes to
 * the save path plus ".tmp" and renames that file to the save path once the stream ends. After
 * each chunk it reports the running byte count and the expected size to the optional
 * DownloadSizeListener. FinishedSize is only ever added to, so it counts every byte this instance
 * has written.
 */
package com.xy.lib.net;

import com.xy.lib.common.CloseUtils;
import com.xy.lib.common.FileUtils;
import com.xy.lib.common.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpFileDownloader {
	private final String TAG="HttpFileDownloader";
	private String downloadUrl;
	private String pathSave;
	private int FinishedSize=0;
	private DownloadSizeListener listener;
	private  HttpURLConnection urlcon ;
	private int FileSize=0;
	/**
	 * If the URL is malformed or cannot be opened, getConnection returns null and urlcon stays
	 * null; downloadAsString then returns an empty string, and down returns an error message,
	 * because both catch the resulting exception.
	 */
	public HttpFileDownloader(String url,String savepath,DownloadSizeListener listener){
		downloadUrl = url;
		 pathSave =savepath;
		 this.listener=listener;
		urlcon = getConnection();
		
	}
	
	/**
	 * Lines are joined with no separators, so a body of "a", newline, "b" comes back as "ab".
	 * Bytes are decoded with the platform default charset. On an exception the stack trace is
	 * printed and whatever was read so far is returned.
	 */
	public String downloadAsString(){
		StringBuilder sb=new StringBuilder();
		BufferedReader br=null;
		   try {
			   InputStream is=   urlcon.getInputStream();
			   br=new BufferedReader(new InputStreamReader(is));
			   String temp=  br.readLine();
			   while(temp!=null){
				   sb.append(temp);
				   temp=  br.readLine();   
			   }
			   br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeIO(br);
		}
		return  sb.toString();
	}
	
	private  HttpURLConnection getConnection(){
		HttpURLConnection urlcon=null;
		try {
	        URL url = new URL(downloadUrl);
	        urlcon = (HttpURLConnection) url.openConnection();
	     
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlcon;
	}
	
	
	private int getLength(){
	    // HttpURLConnection reports -1 when the server sends no Content-Length.
	    return urlcon.getContentLength();
	}
	
	public int getFileSize(){
	 		// Uses FileSize when it is nonzero; otherwise it asks the connection, so listeners can
	 		// receive -1 as the total.
	 		return  (FileSize==0)?getLength():FileSize;
	}
	
	
	/**
	 * @return null on success, otherwise an error message
	 */
	public String down( ){
		  LogUtils.e(TAG,"开始下载："+downloadUrl+"  pathSave:"+pathSave);
			String dir  = FileUtils.getFolderPath(pathSave);
			// A failure to create the folder is only logged; file creation below then fails and
			// that failure is returned as the error message.
			if(!FileUtils.makeDirs(dir)){
				LogUtils.e(TAG,"创建文件夹失败："+dir);
			}
		    // Writing to a temporary name keeps pathSave absent until the whole body has been
		    // read.
		    String pathTmp = pathSave + ".tmp";
			File file = new File(pathTmp);
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				 is=	urlcon.getInputStream();
					file.createNewFile();
					fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int numread;
					// Progress fires once per read of up to 1024 bytes; if every read is full, a
					// 2500-byte body reports 1024, 2048 and 2500.
					while(( numread=is.read(buf))!=-1){
						FinishedSize += numread;
						fos.write(buf, 0, numread);
						if (listener != null)
							listener.CompleteSize(FinishedSize, getFileSize());
					}
					is.close();
				FileUtils.rename(pathTmp,pathSave);
				if (listener != null) {
					listener.Completed(pathSave);
				}
			} catch (Exception e) {
				LogUtils.e("exception : ", e.getMessage()+"");
				// Returns the failure text with the exception message appended; the .tmp file is
				// not removed here.
				return "下载失败："+e.getMessage();
			}finally{
				  CloseUtils.closeIO(is);
				  if(fos!=null){
					  try {
						  fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				  }
			}
			return null;
 
	}

	
	/**
	 * Takes the text after the last '/'; a URL ending in /b.apk gives "b.apk". If that text is
	 * blank, it scans headers by index until one is null. For a content-disposition header it
	 * returns everything after "filename=", lowercased and including any quotes. If none matches,
	 * it falls back to a random UUID plus ".tmp".
	 */
	private String getFileName(){
		String filename =	downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		  if (filename == null || "".equals(filename.trim())) {
		   for (int i = 0;; i++) {
		    String headerValue = urlcon.getHeaderField(i);
		    if (headerValue == null) break;
		    if ("content-disposition".equals(urlcon.getHeaderFieldKey(i).toLowerCase())) {
		     Matcher m = Pattern.compile(".*filename=(.*)").matcher(headerValue.toLowerCase());
		     if (m.find()) return m.group(1);
		    }
		   }
		   filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
		  }
		  return filename;
	}
	
/**
 * CompleteSize receives cumulative bytes and the reported total; Completed receives the final path
 * after the rename.
 */
public interface DownloadSizeListener{
	public void CompleteSize(int FinishedSize,int fileSize);
	public void Completed(String path);
}
}
