/*
 * Caches user profiles in the "UserInfo" table, one row per userId, through a single shared
 * instance that uses the common IMDataBase handle. getUserInfo reads rows chosen by a caller's
 * where clause into a UserInfoModel. updateUserInfo calls isExistUser and then inserts or updates
 * by userId.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvaria.model.UserInfoModel;
import com.renvaria.util.Util;

public class UserInfoManager {
	@SuppressWarnings("unused")
	private Context mContext = null;
	static IMDataBase db;
	IMDBHelper dbHelper;
	
	public UserInfoManager(Context context) {
		this.mContext = context;
		dbHelper=new IMDBHelper(context,DBString.DB_NAME,null,DBString.DB_VERSION);
		db=IMDataBase.getInstance(dbHelper);
	}
	
	private static UserInfoManager self = null;
	
	public static UserInfoManager getInstance(Context context) {
		if (self == null) {
			self = new UserInfoManager(context);
		}
		return self;
	}
	
	/**
	 * A null cursor or any exception counts as the user being absent.
	 */
	public  boolean isExistUser(String userId){
		Cursor c = null;
		
		try {
			c=db.query("UserInfo", null, "userId=?", new String[]{userId}, null, null, null);
			
			if(c!=null){
				if(c.getCount()==0){
					return false;
				}else{
					return true;
				}
			}
		} catch (Exception e) {
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return false;
	}

	/**
	 * 通过数据库取得用户信息
	 * @param strWhere
	 * @param strWhereArgs
	 * @return
	 */
	public  UserInfoModel getUserInfo(String strWhere ,String[] strWhereArgs ){
		UserInfoModel model =null;
		Cursor c =null;
		
		try {
			c =db.query("UserInfo", null, strWhere, strWhereArgs, null, null, null);
			if(c.getCount()==0){
				return null;
			}else{
				model=new UserInfoModel();
				while(c.moveToNext()){
					int index=c.getColumnIndex("userId");
					// The stored integer id is turned back into the String form the model holds.
					model.setUserid(c.getInt(index)+"");
					
					index=c.getColumnIndex("name");
					model.setName(c.getString(index));
					
					index=c.getColumnIndex("avatar");
					model.setAvatar(c.getString(index));
					
					index=c.getColumnIndex("avatarmd5");
					model.setAvatarMd5(c.getString(index));
				}
			}
		} catch (Exception e) {
			model=null;
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
		return model;
	}
	
	/**
	 * 更新用户信息
	 * @param model
	 * @return
	 */
	public  boolean  updateUserInfo(UserInfoModel model){
		long size=0;
		int changeSize = 0;
		boolean tag=false;
		try {
			ContentValues values=new ContentValues();
			// Integer.parseInt throws for a non-numeric id such as "abc"; the catch then returns
			// false before the table is touched.
			values.put("userId", Integer.parseInt(model.getUserid()));
			values.put("name", model.getName());
			values.put("avatar", model.getAvatar()); 
			values.put("avatarmd5", model.getAvatarMd5()); 
			// Returns true when the insert gives a row id other than -1 or the update changes at
			// least one row, and false otherwise.
			if(!isExistUser(model.getUserid())){
				size=db.insert("UserInfo", null, values);
				if(size==-1){
					tag=false;
				}else{
					tag=true;
					Util.showLog("insert user", "userId:"+model.getUserid());
				}
			}else{
				changeSize = db.update("UserInfo", values, "userId=?", new String[]{model.getUserid()});
				if(changeSize<=0){
					tag=false;
				}else{
					tag=true;
					Util.showLog("update user", "userId:"+model.getUserid());
				}
			}
			
		} catch (Exception e) {
			tag=false;
		}
		return tag;
	}
	
}
