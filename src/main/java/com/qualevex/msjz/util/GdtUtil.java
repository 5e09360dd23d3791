/*
 * Decides whether the app is still within a grace window after install. isPardon returns true only
 * when the online pardon flag is empty or true, today's date equals the recorded install date, and
 * fewer than pardonMinute minutes have passed. pardonMinute defaults to 30 and can be overridden
 * online.
 */
package com.qualevex.msjz.util;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.OnlineConfigManager;

import java.util.Calendar;

public class GdtUtil {

	public static boolean isPardon() {
		String pardon = OnlineConfigManager.getConfigParams(MyApp.mInstance, "pardon");
		
		if(pardon.equals("") || pardon.equals("true")) {
			int pardonMinute = 30;
			
			String pardonMinuteTemp = OnlineConfigManager.getConfigParams(MyApp.mInstance, "pardonMinute");
			
			if(pardonMinuteTemp.length() > 0) {
				try {
					// A non-numeric online value keeps the default of 30.
					pardonMinute = Integer.valueOf(pardonMinuteTemp);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// 系统当前时间
			long currentTime = System.currentTimeMillis();
			// 记录的安装时间
			long installTime = GlobalManager.getInstance().getInstallTime();
			// 当前时间 - 记录的安装时间 = 安装过去的分钟数
			long passTime = (currentTime - installTime) / 1000 / 60;
			
			String systemTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
			
			// 安装当天且在宽限分钟数内
			if(systemTime.equals(GlobalManager.getInstance().getInstallDate()) && passTime < pardonMinute && passTime >= 0) {
				return true;
			}
		}
		
		return false;
	}
	
}
