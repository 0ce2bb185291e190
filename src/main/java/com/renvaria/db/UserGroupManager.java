/*
 * Caches group records in the "UserGroup" table, keyed by groupId, through one process-wide
 * instance that opens the shared IMDataBase. Reads map a row's columns into a UserGroupModel.
 * updateUserInfo calls isExistCircle first to choose between insert and update, so the check and
 * the write are two separate statements. clearUserGroupInfo removes every row of one userId.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvaria.model.UserGroupModel;
import com.renvaria.util.Util;

public class UserGroupManager {
	@SuppressWarnings("unused")
	private Context mContext = null;
	/**
	 * Static, so every construction reassigns the one handle that all methods use.
	 */
	static IMDataBase db;
	IMDBHelper dbHelper;
	
	public UserGroupManager(Context context) {
		this.mContext = context;
		dbHelper=new IMDBHelper(context,DBString.DB_NAME,null,DBString.DB_VERSION);
		db=IMDataBase.getInstance(dbHelper);
	}
	
	private static UserGroupManager self = null;
	
	/**
	 * The first call creates the instance with its context; later calls ignore their argument and
	 * return that same object.
	 */
	public static UserGroupManager getInstance(Context context) {
		if (self == null) {
			self = new UserGroupManager(context);
		}
		return self;
	}
	
	/**
	 * Any exception or null cursor yields false, and the finally block closes the cursor on every
	 * path.
	 */
	public  boolean isExistCircle(String id){
		Cursor c = null;
		
		try {
			c=db.query("UserGroup", null, "groupId=?", new String[]{id}, null, null, null);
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
	 * 清除本地用户的数据库
	 * @param userId
	 * @return
	 */
	public int clearUserGroupInfo(String userId){
		try {
			String whereStr = "userId=?";
			String[] whereArgs = new String[] { userId + "" };
			// delete returns the number of removed rows, e.g. 3 for a user with three cached
			// groups, or 0 when none match.
			int size = db.delete("UserGroup", whereStr, whereArgs);
			Util.showLog("clearUserGroupInfo","delete size:"+size);
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 通过圈子ID查询数据库
	 * @param groupId
	 * @return
	 */
	public  UserGroupModel getGroupInfo(String groupId){
		String whereStr="groupId=?";
		String [] whereArgs=new String[]{groupId+""};
		UserGroupModel model=null;
		Cursor c = null;
		
		try {
			c =db.query("UserGroup", null, whereStr, whereArgs, null, null, null);
			
			// A null cursor throws here, and the catch turns that into a null result.
			if(c.getCount()==0){
				return null;
			}else{
				model = new UserGroupModel();
				// If several rows share the groupId, each pass overwrites the same model, so the
				// last row's values are returned.
				while(c.moveToNext()){
					int index=c.getColumnIndex("userId");
					model.setUserId(c.getInt(index));
					
					 index=c.getColumnIndex("groupId");
					model.setGroupId(c.getInt(index));
					
					 index=c.getColumnIndex("groupname");            //群组名字    
					model.setGroupName(c.getString(index));
					
					 index=c.getColumnIndex("isreceive");   
					model.setIsreceive(c.getInt(index));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			model=null;
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
		return model;
	}
	
	public  boolean  updateUserInfo(UserGroupModel model){
		long size=0;
		int changeSize = 0;
		boolean tag=false;
		try {
			ContentValues values=new ContentValues();
			values.put("userId", model.getUserId());
			values.put("groupId", model.getGroupId());
			values.put("groupname", model.getGroupName()); 
			values.put("isreceive", model.getIsreceive()); 
			
			// The int groupId becomes text with +"" because the lookup binds it as a string
			// argument.
			if(!isExistCircle(model.getGroupId()+"")){
				size=db.insert("UserGroup", null, values);
				if(size==-1){
					tag=true;
				}
			}else{
				changeSize = db.update("UserGroup", values, "groupId=?", new String[]{model.getGroupId()+""});
				if(changeSize<=0){
					tag=true;
				}
			}
			
		} catch (Exception e) {
			tag=false;
			e.printStackTrace();
		}
		return tag;
	}

	
}
