package org.zenlavia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * 单例类
 */
@SuppressLint("NewApi")
public class FrameworkFactory {

	public native static String FromJNI(int value);
	public native static String appFromJNI(int value);
	
	
	private static FrameworkFactory _instance = null;
	private FrameworkInstance frame=null;
	private Properties prop=null;
	/**
	 * 目前版本号
	 */
	private String framework_version="3.9.7";
	
	private FrameworkFactory(){}

	private native FrameworkInstance startFramework();

	/**
	 * 得到当前的Framework,可能为null
	 * @return 获得当前的Framework
	 */
	public FrameworkInstance getFrame() {
		return frame;
	}

	/**
	 * 获得FrameworkFactory单例
	 * @return FrameworkFactory
	 */
	public static synchronized FrameworkFactory getInstance() {
		if (_instance==null) _instance=new FrameworkFactory();
		return _instance;
	}
	
	/**
	 * 检查是否有权限
	 * @param permission 权限
	 * @return 布尔值
	 */
	public static boolean checkPermissions(Context context,String permission) {
		return (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	private void copy(InputStream in, File file) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 4096);
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 根据包名和类名返回Activity
	 * @param packageInfo 包名信息
	 * @param className 类名
	 * @return 返回ActivityInfo
	 */
	public ActivityInfo getActivityInfo(PackageInfo packageInfo,String className) {
		if (packageInfo == null)
			return null;
		ActivityInfo[] as = packageInfo.activities;
		if (as != null) {
			for (int i = 0; i < as.length; i++) {
				ActivityInfo ai = as[i];
				if (ai.name.equals(className)) {
					return ai;
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回Apkplug的目录
	 * @return File 目录
	 */
	public File getZenlaviaDir(Context context){
		File ret=new File(context.getFilesDir(),"zenlavia");
		if(!(ret.exists())){
			ret.mkdir();
		} 
		return ret;
	}
	
	/**
	 * 启动OSGI框架
	 * @param bList bdl的jar包列表
	 * @param context context可以为Activity或者application
	 * @throws Exception 异常抛出
	 */
	public FrameworkInstance start(List bList,Context context) throws Exception{
		return start(bList, context, new DefaultProperty(context));
	}
	
	/**
	 * 启动OSGI框架
	 * @param bList bdl的jar包列表
	 * @param context context可以为Activity或者application
	 * @param property 应用的属性，里面存储了一些应用特定的属性值
	 * @throws Exception 异常抛出
	 */
	public FrameworkInstance start(List bList,Context context,PropertyInstance property) throws Exception{
		init.init(context,property);
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return start(bList, context, property, dm, null);
	}
	
	
	/**
	 * 启动OSGI框架，结果通过asyncCallBack回调
	 * @param bList bdl列表
	 * @param context context可以为Activity或者application
	 * @param asyncCallBack 回调，如果为null，错误会以异常的方式抛出
	 */
	public void AsyncStart(List bList,Context context, AsyncCallBack asyncCallBack) throws Exception {
		AsyncStart(bList, context, new DefaultProperty(context), asyncCallBack);
	}

	/**
	 * 启动OSGI框架，结果通过asyncCallBack回调
	 * @param bList bdl列表
	 * @param context context可以为Activity或者application
	 * @param asyncCallBack 回调，如果为null，错误会以异常的方式抛出
	 */
	public void AsyncStart(List bList,Context context,PropertyInstance property, AsyncCallBack asyncCallBack) throws Exception {
		init.init(context,property);
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		start(bList, context,property, dm ,asyncCallBack);
	}
	
	/**
	 * 启动OSGI框架
	 * @param bList bdl的jar包列表
	 * @param context context可以为Activity或者application
	 * @param property 应用的属性，里面存储了一些应用特定的属性值
	 * @throws Exception 异常抛出
	 */
	public FrameworkInstance start(List bList,Context context,PropertyInstance property,DisplayMetrics display,AsyncCallBack asyncCallBack) throws Exception{
		if(display==null){
			display = new DisplayMetrics(); 
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(display);
		}
		if(frame==null){
			MyProperty pro= getProperties(context);
			pro.getProperty("framework_version",null);
			pro.getProperty("minSOVersion",null);
			
			// already loaded inside a bundle: run in plugin mode
			if (FrameworkInstance.class.getClassLoader().getClass().getCanonicalName().startsWith("org.synebex")) {
				if(asyncCallBack==null){
					throw new Exception("run with bundle");
				}else{
					asyncCallBack.onPluginModel();
					return null;
				}
			}else{
				
				try{
					this.getClass().getClassLoader().loadClass("org.osgi.framework.Bundle");
				}catch(ClassNotFoundException e){
					String osgi_path=pro.getProperty("osgi_path");
					String osgi_name=pro.getProperty("osgi_name");
					File dexInternalStoragePath2= new File(getZenlaviaDir(context), osgi_name);
					if(!dexInternalStoragePath2.exists()){
						InputStream f=this.getClass().getResourceAsStream("/"+osgi_path);
						if(f==null){
							throw new Exception("no found osgi");
						}
						this.copy(f,dexInternalStoragePath2);
					}			
					DexClassLoader loaderosgi=new DexClassLoader(dexInternalStoragePath2.getAbsolutePath(),getZenlaviaDir(context).getAbsolutePath(),null,getClass().getClassLoader().getParent());
					
					// insert the osgi loader as the parent of this class loader
					Class<?> classz=null;
					try {
						classz = Class.forName("java.lang.ClassLoader");
					} catch (ClassNotFoundException e1) {
						if(asyncCallBack!=null){
							asyncCallBack.onError(e1);
						}else{
							e1.printStackTrace();
						}
					}
					try {
						Field fie = classz.getDeclaredField("parent");
						if(fie!=null){
							fie.setAccessible(true);
							fie.set(this.getClass().getClassLoader(), new ZenlaViaClassLoader(this.getClass().getClassLoader().getParent(), loaderosgi));
						}
					} catch (NoSuchFieldException e1) {
						if(asyncCallBack!=null){
							asyncCallBack.onError(e1);
						}else{
							e1.printStackTrace();
						}
						
					} catch (IllegalArgumentException e1) {
						if(asyncCallBack!=null){
							asyncCallBack.onError(e1);
						}else{
							e1.printStackTrace();
						}
					} catch (IllegalAccessException e1) {
						if(asyncCallBack!=null){
							asyncCallBack.onError(e1);
						}else{
							e1.printStackTrace();
						}
					}
				}
						
				String bundle_path=pro.getProperty("bundle_path");
				String bundle_name=pro.getProperty("bundle_name");
				String classname=pro.getProperty("classname");
				
				File dexInternalStoragePath = new File(getZenlaviaDir(context), bundle_name);
				String apk_plug_apk=dexInternalStoragePath.getAbsolutePath();
				if(!dexInternalStoragePath.exists()){
					InputStream f=this.getClass().getResourceAsStream("/"+bundle_path);
					if(f==null){
						throw new Exception("no found dex");
					}
					this.copy(f,dexInternalStoragePath);
					apk_plug_apk=dexInternalStoragePath.getAbsolutePath();
				}
				DexClassLoader loader=new DexClassLoader(apk_plug_apk,getZenlaviaDir(context).getAbsolutePath(),null,this.getClass().getClassLoader());
				Class<?> defineClass = loader.loadClass(classname);
				if(defineClass==null){
					throw new Exception("no found class");
				}
				frame=(FrameworkInstance)(defineClass.newInstance());
				if(frame!=null) {
					try {
						frame.start(bList, context,property,display,asyncCallBack);
					} catch (Exception e) {
						if(asyncCallBack==null){
							throw e;
						}else{
							asyncCallBack.onError(e);
						}
					}
				}
			}
		}
		Class<?> clazz = zenlaviaActivity.class;
		String sname=property.getProperty("Proxy_Activity");
		if(sname!=null){
			try {
				Class<Activity> clz=Activity.class;
				Class<?> c=Class.forName(sname);
				if(clz.isAssignableFrom(c)){
					clazz=c;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		if(getActivityInfo(pi, clazz.getCanonicalName())==null){
			Toast.makeText(context, "未配置"+clazz.getCanonicalName()+"将无法启动插件activity", Toast.LENGTH_LONG).show();
		}
		return frame;
	}
	
	@SuppressWarnings("deprecation")
	private MyProperty getProperties(Context context) throws Exception{
		MyProperty property=new MyProperty(this,context);
		String framework_version=property.getProperty("framework_version",null);
		if(framework_version==null||framework_version.compareTo(this.framework_version)<0){
			Properties pro=new Properties();
			pro.load(this.getClass().getResourceAsStream("/assets/shop.png"));
			framework_version=pro.getProperty("framework_version");
			String minSOVersion=pro.getProperty("minSOVersion");
			
			
			String osgi_path=pro.getProperty("osgi_path","assets/osgidx2.7.2.jar");
			String osgi_name=pro.getProperty("osgi_name","osgi2.7.2.01.jar");
			
			String bundle_path=pro.getProperty("bundle_path","assets/shop39701.png");
			String bundle_name=pro.getProperty("bundle_name","shop3.9.7.01.jar");
			
			String classname=pro.getProperty("classname","org.synebex.bu");
			
			property.setProperty("framework_version", framework_version);
			property.setProperty("minSOVersion", minSOVersion);
			
			property.setProperty("osgi_path", osgi_path);
			property.setProperty("osgi_name", osgi_name);
			
			property.setProperty("bundle_path", bundle_path);
			property.setProperty("bundle_name", bundle_name);
			
			property.setProperty("classname", classname);
		}
		return property;
	}
	
	
	/**
	 * 更新Framework包
	 * @param context 上下文
	 * @param path 文件路径
	 * @return true表示成功
	 */
	public boolean update(Context context,String path) throws IOException{
		MyProperty property=null;
		try {
			property=getProperties(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		File file=new File(path);
		if(file.exists()){
			JarFile jfile=new JarFile(file);
			ZipEntry enty=jfile.getEntry("assets/shop.png");
			
			InputStream io=null;
			if(enty!=null){
				io=new BufferedInputStream(jfile.getInputStream(enty));
			}else{
				throw new IOException("No zenlavia.properties");
			}
			Properties pro=new Properties();
			pro.load(io);
			String framework_version=pro.getProperty("framework_version");
			String minSOVersion=pro.getProperty("minSOVersion");
			String minFrameworkVersion=pro.getProperty("minFrameworkVersion");
			String now_framework_version=property.getProperty("framework_version");
			if(now_framework_version.compareTo(minFrameworkVersion)<0){
				//需要更新当前的Framework
				throw new IOException("need minFrameworkVersion is"+minFrameworkVersion+" but now is "+now_framework_version);
			}else{
				String osgi_path=null;
				String osgi_name=null;
				String bundle_path=null;
				String bundle_name=null;
				String classname=null;
				framework_version=pro.getProperty("framework_version");
				minSOVersion=pro.getProperty("minSOVersion");
				
				osgi_path=pro.getProperty("osgi_path");
				osgi_name=pro.getProperty("osgi_name");
				
				bundle_path=pro.getProperty("bundle_path");
				bundle_name=pro.getProperty("bundle_name");
				
				classname=pro.getProperty("classname");
				
				ZipEntry enty2=jfile.getEntry(bundle_path);
				if(enty2!=null){
					File dexInternalStoragePath2= new File(getZenlaviaDir(context), bundle_name);
					copy(jfile.getInputStream(enty2),dexInternalStoragePath2);
				}else{
					throw new IOException("No zenlavia jar");
				}
				enty2=jfile.getEntry(osgi_path);
				if(enty2!=null){
					File dexInternalStoragePath2= new File(getZenlaviaDir(context), osgi_name);
					copy(jfile.getInputStream(enty2),dexInternalStoragePath2);
				}else{
					throw new IOException("No osgi jar");
				}	
				
				property.setProperty("framework_version", framework_version);
				property.setProperty("minSOVersion", minSOVersion);
				
				property.setProperty("osgi_path", osgi_path);
				property.setProperty("osgi_name", osgi_name);
				
				property.setProperty("bundle_path", bundle_path);
				property.setProperty("bundle_name", bundle_name);
				
				property.setProperty("classname", classname);
			}
		}else{
			throw new IOException("No Find file:"+path);
		}
		return true;
	}
}
