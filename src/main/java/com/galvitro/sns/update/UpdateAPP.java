/*
 * Fetches what an in-app update needs. One method reads the version, the APK location and the
 * description from an XML stream into an UpdateInfo. The other streams the APK from a URL into the
 * app's external files directory while it drives a progress dialog. Both are static, keep no
 * state, and pass every I/O or parse failure up to the caller.
 */
package com.galvitro.sns.update;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import com.galvitro.thetalibrary.objects.UpdateInfo;

public class UpdateAPP {
	/**
	 * 获取服务器上相关版本信息的方法
	 */
	public static UpdateInfo getUpdataInfo(InputStream is)throws Exception{
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "utf-8");
		int type = xmlPullParser.getEventType();
		UpdateInfo info = new UpdateInfo();
		while(type != XmlPullParser.END_DOCUMENT){
			switch (type) {
			case XmlPullParser.START_TAG:
				// Only these three tag names are read and every other tag is skipped, so a missing
				// tag leaves that UpdateInfo field at its default. nextText also moves the parser
				// on to the matching end tag.
				if("versionNumber".equals(xmlPullParser.getName())){
					info.setVersion(xmlPullParser.nextText()); //获取版本号
				}else if ("files".equals(xmlPullParser.getName())){
					info.setUrl(xmlPullParser.nextText()); //获取要升级的APK文件
				}else if ("textMessage".equals(xmlPullParser.getName())){
					info.setDescription(xmlPullParser.nextText()); //获取该文件的信息
				}
				break;			
			}
			type = xmlPullParser.next();
		}
		return info;
	}
	/**
	 * 从服务器上下载APK文件
	 * @param path APK服务器地址
	 * @param pd 进度条
	 * @return 下载的APK文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);    
			pd.setMax(100);
			InputStream is = conn.getInputStream();
			// The file name keeps only the last ten characters, at most, of the URL's final
			// segment. For ".../app-release-v2.apk" the segment is 18 characters long, so the file
			// is named "ase-v2.apk". Shorter names are kept whole because of Math.max.
			String name = path.substring(path.lastIndexOf('/') + 1);
			File file = new File(pd.getContext().getExternalFilesDir(null), name.substring(Math.max(0, name.length()-10)));
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			int total=0;
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
				total+= len;
				//获取当前下载量
				pd.setProgress(total*100/conn.getContentLength());
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}
		else{
			// When external storage is not mounted, this returns null without touching the
			// network.
			return null;
		}
	}
}
