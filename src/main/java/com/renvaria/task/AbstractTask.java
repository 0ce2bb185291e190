/*
 * Base for the request tasks. It gives each subclass the listener set, auth key, protocol and
 * core, all taken from one ISystem. Subclasses supply run, timeoutCallback and the analytic
 * parsers.
 */
package com.renvaria.task;

import com.renvaria.core.CoreIAnalytic;
import com.renvaria.core.CoreIConfig;
import com.renvaria.core.CoreIConstant;
import com.renvaria.core.CoreUtil;
import com.renvaria.core.IMCore;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.http.IProtocol;

import java.util.Set;

public abstract class AbstractTask extends CoreUtil implements MockRunnable,CoreIConstant,CoreIConfig,CoreIAnalytic {
	
	protected Set<LaoBingListener> listeners = null;
	
	protected String authKey;
	
	protected IProtocol protocol;
	
	protected ISystem core;
	
	/**
	 * Leaves all four fields null. The task classes shown declare no constructor, so they use this
	 * one and get the core only as an analytic argument.
	 */
	public AbstractTask(){		
	}
	
	public AbstractTask(LaoBingListener listeners){
		// The app's one core, made when the application starts.
		core = IMCore.getInstance(null);
		this.listeners = core.getListeners(listeners);
		authKey = core.getAuthKey();
		protocol = core.getProtocol();
	}
	
	public AbstractTask(LaoBingListener listeners,ISystem core){
		this.listeners = core.getListeners(listeners);
		this.core = core;
		authKey = core.getAuthKey();
		protocol = core.getProtocol();
	}
}
