/*
 * Wraps SQLite_Manager access to the UserInfo, SysConfig, CaseInfo and TaskStack tables. Each
 * method creates its own SQLite_Manager, runs one select, insert, update or delete, and closes it,
 * so no connection stays open between calls. Read methods turn stored integer flags into booleans
 * (0 becomes false, any other value becomes true) and return them in a Bundle, with fixed defaults
 * when no row is found. Write methods store booleans as 1 or 0 and report success when the
 * returned row id or affected count is above zero. Read methods assign the mySQLManager and bundle
 * fields, so each read call replaces the previous ones.
 */
package com.dradatra.cpic.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.dradatra.cpic.assessment.CaseResult;
import com.dradatra.cpic.database.SQLite_Manager;
import com.dradatra.cpic.global.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库相关工具类</br> 
 */
public class SQLTools 
{

	/**
	 * Assigned only by the read methods; the write methods declare their own local manager.
	 */
	private SQLite_Manager mySQLManager;
	private Context context;
	/**
	 * Replaced by a new Bundle at the start of each read method, so an earlier returned Bundle is
	 * not changed by later calls.
	 */
	private Bundle bundle;
	
	public SQLTools(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * 用于客户端读取用户资料
	 * @return 从数据库中查询到的用户信息
	 */
	public Bundle readUserInfo()
	{
		bundle = new Bundle();
		//初始化数据库链接
		mySQLManager = new SQLite_Manager(context);
		//查询UserInfo表中的信息
		Cursor mCursor = mySQLManager.Select("UserInfo",new String[] { "*" },null, null, null, null, null);
		// A count of zero sends the method to the default branch below.
		int rowCount = mCursor.getCount();
		if(rowCount>0)
		{
			mCursor.moveToFirst();
			// Each row writes the same keys, so with several rows the Bundle ends up holding the
			// last row's values, e.g. rows "A" then "B" for PhoneNum leave "B".
			while(!mCursor.isAfterLast ())
			{
				String PhoneNum = mCursor.getString(mCursor.getColumnIndex("PhoneNum"));
				String RegNum = mCursor.getString(mCursor.getColumnIndex("RegNum"));
				int IsVIP = mCursor.getInt(mCursor.getColumnIndex("IsVIP"));
				int IsFirstLogin = mCursor.getInt(mCursor.getColumnIndex("IsFirstLogin"));
				int IsRegist = mCursor.getInt(mCursor.getColumnIndex("IsRegist"));
				
				bundle.putString("PhoneNum", PhoneNum);
				bundle.putString("RegNum", RegNum);
				//是否是VIP
				if(IsVIP == 0)
				{
					bundle.putBoolean("IsVIP", false);
				}
				else
				{
					bundle.putBoolean("IsVIP", true);
				}
				if(IsFirstLogin == 0)
				{
					bundle.putBoolean("IsFirstLogin", false);
				}
				else
				{
					bundle.putBoolean("IsFirstLogin", true);
				}
				if(IsRegist == 0)
				{
					bundle.putBoolean("IsRegist", false);
				}
				else
				{
					bundle.putBoolean("IsRegist", true);
				}
				
				mCursor.moveToNext();
			}
		}
		//不足表中配置信息的时候,赋低配置信息
		else if(rowCount == 0)
		{
			// With no stored user, the defaults say not VIP, not registered and first login true.
			bundle.putString("PhoneNum", null);
			bundle.putString("RegNum", null);
			bundle.putBoolean("IsVIP", false);
			bundle.putBoolean("IsFirstLogin", true);
			bundle.putBoolean("IsRegist", false);
		}
		// The cursor is closed before the manager that produced it.
		mCursor.close();
		//断开链接
		mySQLManager.Close();
		
		return bundle;
	}
	
	/**
	 * 用于客户端读取相关配置文件  而不是读取以前评估的结果 以前评估结果另读接口
	 * @return 从数据库中查询到的配置文件信息
	 */
	public Bundle readSystemConfig()
	{
		//初始化数据库链接
		mySQLManager = new SQLite_Manager(context);
		bundle = new Bundle();
		Cursor mCursor = mySQLManager.Select("SysConfig",new String[] { "*" },null, null, null, null, null);
		int rowCount = mCursor.getCount();
		if(rowCount>0)
		{
			mCursor.moveToFirst();
			// As in readUserInfo, each row overwrites the same three keys, so the last row decides
			// the result.
			while(!mCursor.isAfterLast ())
			{
				int isOpenLocation = mCursor.getInt(mCursor.getColumnIndex("isOpenLocation"));
				int isOpenVideo = mCursor.getInt(mCursor.getColumnIndex("isOpenVideo"));
				int isSavePhotos = mCursor.getInt(mCursor.getColumnIndex("isSavePhotos"));
				
				// Advancing here is harmless because the three flags were already read into
				// locals.
				mCursor.moveToNext();
				//是否开启定位
				if(isOpenLocation==0)
				{
					bundle.putBoolean("isOpenLocation", false);
				}
				else
				{
					bundle.putBoolean("isOpenLocation", true);
				}
				//是否开启摄像
				if(isOpenVideo==0)
				{
					bundle.putBoolean("isOpenVideo", false);
				}
				else
				{
					bundle.putBoolean("isOpenVideo", true);
				}
				//是否自动保存照片
				if(isSavePhotos==0)
				{
					bundle.putBoolean("isSavePhotos", false);
				}
				else
				{
					bundle.putBoolean("isSavePhotos", true);
				}
			}
		}
		else
		{
			//如果从数据库中没读取到默认配置  赋一份默认配置
			bundle.putBoolean("isOpenLocation", true);
			// Without a stored row, location and photo saving default to on and video to off.
			bundle.putBoolean("isOpenVideo", false);
			bundle.putBoolean("isSavePhotos", true);
		}
		//断开链接
		mySQLManager.Close();
		
		return bundle;
	}
	
	/**
	 * 更新系统配置文件信息
	 * @param isOpenLocation 是否开启定位
	 * @param isOpenVideo 是否开启视频
	 * @param isSavePhotos 是否保存照片信息
	 * @return 是否更新成功
	 */
	public boolean updateSystemConfig(boolean isOpenLocation,boolean isOpenVideo,
			boolean isSavePhotos)
	{
		boolean isExcuSuccess = true;
		
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		//创建一组容器
		ContentValues args = new ContentValues();
		// Booleans are stored as 1 or 0, the same encoding the read methods decode.
		if(isOpenLocation) 
		{
			args.put("isOpenLocation", 1);
		}
		else
		{
			args.put("isOpenLocation", 0);
		}
		if(isOpenVideo) 
		{
			args.put("isOpenVideo", 1);
		}
		else
		{
			args.put("isOpenVideo", 0);
		}
		if(isSavePhotos) 
		{
			args.put("isSavePhotos", 1);
		}
		else
		{
			args.put("isSavePhotos", 0);
		}
		//更新数据库配置信息表
		long updatedRows = mySQLManager.Update("SysConfig", args, null, null);
		//关闭数据库链接
		mySQLManager.Close();
		//更新SysConfig数据库表
		if(updatedRows > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "update SysConfig database success");
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "update SysConfig database failer");
			isExcuSuccess = false;
		}
		return isExcuSuccess;
	}
	
	/**
	 * 插入系统配置文件信息
	 * @param isOpenLocation 是否开启定位
	 * @param isOpenVideo 是否开启视频
	 * @param isSavePhotos 是否保存照片信息
	 * @return 是否插入成功
	 */
	public boolean insertSysconfig(boolean isOpenLocation,boolean isOpenVideo,
			boolean isSavePhotos)
	{
		boolean isExcuSuccess = true;
		
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		//创建一组容器
		ContentValues args = new ContentValues();
		if(isOpenLocation) 
		{
			args.put("isOpenLocation", 1);
		}
		else
		{
			args.put("isOpenLocation", 0);
		}
		if(isOpenVideo) 
		{
			args.put("isOpenVideo", 1);
		}
		else
		{
			args.put("isOpenVideo", 0);
		}
		if(isSavePhotos) 
		{
			args.put("isSavePhotos", 1);
		}
		else
		{
			args.put("isSavePhotos", 0);
		}
		//插入数据库配置信息表
		long rowId = mySQLManager.Insert("SysConfig", args);
		//关闭数据库链接
		mySQLManager.Close();
		//插入SysConfig数据库表
		if(rowId > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "insert SysConfig database success");
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "insert SysConfig database failer");
			isExcuSuccess = false;
		}
		return isExcuSuccess;
	}
	
	/**
	 * 用户登录成功插入用户信息信息
	 * @param PhoneNum 手机号码
	 * @param RegNum 登录号码
	 * @param IsVIP 是否VIP用户
	 * @param IsFirstLogin 是否是第一次登录
	 * @param IsRegist 是否注册
	 * @return 是否插入成功
	 */
	public boolean insertUserInFo(String PhoneNum,String RegNum,
			int IsVIP,int IsFirstLogin,int IsRegist)
	{
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		
		//创建一组容器
		ContentValues args = new ContentValues();
		// The int flags are stored exactly as given; readUserInfo later reads any nonzero value as
		// true.
		args.put("PhoneNum", PhoneNum);
		args.put("RegNum", RegNum);
		args.put("IsVIP", IsVIP);
		args.put("IsFirstLogin", IsFirstLogin);
		args.put("IsRegist", IsRegist);
		
		//插入用户信息表
		long rowId = mySQLManager.Insert("UserInfo", args);
		mySQLManager.Close();
		if(rowId > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "insert UserInfo database success");
			return true;
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "insert UserInfo database failer");
			return false;
		}
		
	}
	
	/**
	 * 更新用户登录成功的信息
	 * @param PhoneNum 手机号码
	 * @param RegNum 登录号码
	 * @param IsVIP 是否VIP用户
	 * @param IsFirstLogin 是否是第一次登录
	 * @param IsRegist 是否注册
	 * @return 是否更新成功
	 */
	public boolean updateUserInFo(String PhoneNum,String RegNum,
			int IsVIP,int IsFirstLogin,int IsRegist)
	{
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		//创建一组容器
		ContentValues args = new ContentValues();
		args.put("PhoneNum", PhoneNum);
		args.put("RegNum", RegNum);
		args.put("IsVIP", IsVIP);
		args.put("IsFirstLogin", IsFirstLogin);
		args.put("IsRegist", IsRegist);
		
		//更新用户信息表
		long updatedRows = mySQLManager.Update("UserInfo", args,null,null);
		mySQLManager.Close();
		if(updatedRows > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "update UserInfo database success");
			return true;
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "update UserInfo database failer");
			return false;
		}
		
	}
	
	/**
	 * 评估案件成功，插入案件信息入数据库
	 * @param RegNum
	 * @param CaseID
	 * @param IsRating 是否评估
	 * @param RateResult 评估结果
	 * @param Date 日期
	 * @return 是否插入成功
	 */  
	public boolean insertCaseInFo(String RegNum,String CaseID,
			int IsRating,String RateResult,String Date)
	{
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		
		//创建一组容器
		ContentValues args = new ContentValues();
		args.put("RegNum", RegNum);
		args.put("CaseID", CaseID);
		args.put("IsRating", IsRating);
		args.put("RateResult", RateResult);
		args.put("Date", Date);
		
		//插入案件信息表
		long rowId = mySQLManager.Insert("CaseInfo", args);
		mySQLManager.Close();
		if(rowId > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "insert caseinfo database success");
			return true;
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "insert caseinfo database failer");
			return false;
		}
	}
	
	/**
	 * 更新案件信息入数据库（以插入新记录的方式）
	 * @param RegNum
	 * @param CaseID
	 * @param IsRating
	 * @param RateResult
	 * @param Date
	 * @return 是否插入成功
	 */
	public boolean updateCaseInFo(String RegNum,String CaseID,
			int IsRating,String RateResult,String Date,boolean isVIP)
	{
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		
		//创建一组容器
		ContentValues args = new ContentValues();
		args.put("RegNum", RegNum);
		args.put("CaseID", CaseID);
		args.put("IsRating", IsRating);
		args.put("RateResult", RateResult);
		args.put("Date", Date);
		
		//插入案件信息表
		long rowId = mySQLManager.Insert("CaseInfo", args);
		mySQLManager.Close();
		if(rowId > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "update caseinfo database success");
			return true;
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "update caseinfo database failer");
			return false;
		}
	}
	
	/**
	 * 读取系统中最后一条案件信息
	 */
	public Bundle readCaseInfo()
	{
		mySQLManager = new SQLite_Manager(context);
		bundle = new Bundle();
		Cursor mCursor = mySQLManager.Select("CaseInfo",new String[] { "*" },null, null, null, null, null);
		if(mCursor != null && mCursor.getCount()>0)
		{
			// The query has no ORDER BY, so the last row here is the last in the cursor's natural
			// order.
			mCursor.moveToLast();
			String CaseID = mCursor.getString(mCursor.getColumnIndex("CaseID"));
			String Date = mCursor.getString(mCursor.getColumnIndex("Date"));
			String RegNum = mCursor.getString(mCursor.getColumnIndex("RegNum"));
			int IsRating = mCursor.getInt(mCursor.getColumnIndex("IsRating"));
			String RateResult = mCursor.getString(mCursor.getColumnIndex("RateResult"));
			
			bundle.putString("RegNum", RegNum);
			bundle.putString("CaseID", CaseID);
			bundle.putString("RateResult", RateResult);
			bundle.putString("Date", Date);
			
			//是否评估
			if(IsRating == 0)
			{
				bundle.putBoolean("IsRating", false);
			}
			else
			{
				bundle.putBoolean("IsRating", true);
			}
			
			// Moving on after reading does not affect the Bundle, which already holds this row's
			// values.
			mCursor.moveToNext();
		}
		else
		{
			bundle.putString("RegNum", null);
			bundle.putString("CaseID", null);
			bundle.putString("RateResult", null);
			bundle.putString("Date", null);
			bundle.putBoolean("IsRating", false);
		}
		mySQLManager.Close();
		return bundle;
	}
	
	/**
	 * 读取此RegNum号码内所有CaseInfo
	 */
	public Bundle readCaseInfo(String regNum)
	{
		mySQLManager = new SQLite_Manager(context);
		bundle = new Bundle();
		// For a null regNum the clause becomes "RegNum=null", which never matches in SQL, so the
		// default Bundle with null strings is returned.
		Cursor mCursor = mySQLManager.Select("CaseInfo",new String[] { "*" },
				regNum != null ? "RegNum=?" : "RegNum=null",
				regNum != null ? new String[] { regNum } : null, null, null, null);
		if(mCursor != null && mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			// All matching rows write the same keys, so only the last matching case remains in the
			// Bundle.
			while (!mCursor.isAfterLast())
			{
				String CaseID = mCursor.getString(mCursor.getColumnIndex("CaseID"));
				String Date = mCursor.getString(mCursor.getColumnIndex("Date"));
				String RegNum = mCursor.getString(mCursor.getColumnIndex("RegNum"));
				int IsRating = mCursor.getInt(mCursor.getColumnIndex("IsRating"));
				String RateResult = mCursor.getString(mCursor.getColumnIndex("RateResult"));
				
				bundle.putString("RegNum", RegNum);
				bundle.putString("CaseID", CaseID);
				bundle.putString("RateResult", RateResult);
				bundle.putString("Date", Date);
				
				//是否评估
				if(IsRating == 0)
				{
					bundle.putBoolean("IsRating", false);
				}
				else
				{
					bundle.putBoolean("IsRating", true);
				}
				
				mCursor.moveToNext();
			}
		}
		else
		{
			bundle.putString("RegNum", null);
			bundle.putString("CaseID", null);
			bundle.putString("RateResult", null);
			bundle.putString("Date", null);
			bundle.putBoolean("IsRating", false);
		}
		mySQLManager.Close();
		
		return bundle;
	}
	
	/**
	 * 拍完照片准备进行上传之前首先记录到数据库待传送图片文件
	 * @param caseId		案件编号
	 * @param URL			访问地址
	 * @param FilePath		文件路径信息
	 * @param FileName		文件名信息
	 * @param isRequest		是否请求返回值
	 * @return 是否插入成功
	 */
	public boolean insertTaskStack(String caseId,String URL,String FilePath,String FileName,int isRequest)
	{
		//创建数据库句柄
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		
		//创建一组容器
		ContentValues args = new ContentValues();
		args.put("CaseID",caseId);
		args.put("RequestURL", URL);
		args.put("FilePath", FilePath);
		args.put("FileName", FileName);
		args.put("isRequest", isRequest);
		
		//插入任务表
		long rowId = mySQLManager.Insert("TaskStack", args);
		mySQLManager.Close();
		if(rowId > 0)
		{
			Log.d(ShareData.TAG_DATABASE, "insert TaskStack database success");
			return true;
		}
		else
		{
			Log.d(ShareData.TAG_DATABASE, "insert TaskStack database failer");
			return false;
		}
	}
	
	/**
	 * 读取本地最新评估结果，用于展示
	 */
	public  List<CaseResult> loadCaseInfo()
	{
		List<CaseResult> assessments = new ArrayList<CaseResult>();
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		
		//查询出CaseID不为"null"的案件信息
		Cursor  mCursor = mySQLManager.Select("CaseInfo",new String[] { "*" },
				"CaseID!=?", new String[] { "null" }, 
				null, null, null);

		if(mCursor!=null)
		{
			int rowCount = mCursor.getCount();
			if(rowCount>0)
			{
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) 
				{
					//RegNum号
					String  regNum = mCursor.getString(mCursor.getColumnIndex("RegNum"));
					//案件编号
					String  caseId = mCursor.getString(mCursor.getColumnIndex("CaseID"));
					String RateResult = mCursor.getString(mCursor.getColumnIndex("RateResult"));
					//日期
					String Date = mCursor.getString(mCursor.getColumnIndex("Date"));
					int IsRating = mCursor.getInt(mCursor.getColumnIndex("IsRating"));
					
					CaseResult caseResult =new CaseResult();
					caseResult.setCaseId(caseId);
					caseResult.setRegNum(regNum);
					caseResult.setRateResult(RateResult);
					caseResult.setCaseDateLocal(Date);
					//设置加载状态
					caseResult.setLoadingStatus("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd");
					
					//是否评估
					if(IsRating == 0 )
					{
						caseResult.setRating(false);
					}
					else
					{
						caseResult.setRating(true);
					}
					
					// Results keep the cursor's row order, one CaseResult per remaining row.
					assessments.add(caseResult);
					
					mCursor.moveToNext();
				}
			}
		}
		
		mySQLManager.Close();

		return assessments;
	}
	
	/**
	 * 获取当前待上传图片总量
	 * @return 待上传任务数，查询失败为-1
	 */
	public int getCurrentNotUploadPic()
	{
		// Stays -1 only when the select returns no cursor; an empty table gives 0.
		int count = -1;
		
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		Cursor taskCursor = mySQLManager.Select("TaskStack",
				new String[] { "*" }, null, null, null, null, null);
		if(taskCursor != null)
		{
			// This counts every TaskStack row, with no filter on isRequest or CaseID.
			count = taskCursor.getCount();
		}
		mySQLManager.Close();
		
		return count;
	}
	
	/**
	 * 清除旧任务 清除TaskStack表中的所有任务
	 */
	public long clearLastTask()
	{
		long deletedRows = -1;
		
		SQLite_Manager mySQLManager = new SQLite_Manager(context);
		// The count opens and closes its own SQLite_Manager while this one is still open.
		int taskCount = getCurrentNotUploadPic();
		if(taskCount>0)
		{
			// Deletes all TaskStack rows; the method returns -1 when the count was 0 or -1, and
			// otherwise the deleted row count.
			deletedRows = mySQLManager.Delete("TaskStack", null, null);
			Log.d("example database","clear last task");
		}
		mySQLManager.Close();
		
		return deletedRows;
	}
	
}
