/*
 * Carries one switch's settings as public fields with matching accessors. toString lists the
 * fields by reflection.
 */
package com.mh.library.bean;

import java.lang.reflect.Field;

public class DialCodeSwitch {
	public int id;
	public String switchOff;
	public String switchFlag;
	public String switchOn;
	public String switchName;
	public int type;
	public String switchDesc;
	 
	 
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
 
	public void setSwitchOff(String switchOff) {
		this.switchOff = switchOff;
	}
	public String getSwitchOff() {
		return switchOff;
	}
 
	public void setSwitchFlag(String switchFlag) {
		this.switchFlag = switchFlag;
	}
	public String getSwitchFlag() {
		return switchFlag;
	}
 
	public void setSwitchOn(String switchOn) {
		this.switchOn = switchOn;
	}
	public String getSwitchOn() {
		return switchOn;
	}
 
	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}
	public String getSwitchName() {
		return switchName;
	}
 
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	 
	
		public void setSwitchDesc(String switchDesc) {
			this.switchDesc = switchDesc;
		}
		public String getSwitchDesc() {
			return switchDesc;
		}
	 
	 
	
	 /**
	  * Builds the text by reflection over the public fields, inherited ones included. The order is
	  * whatever getFields returns, which the platform does not promise to be declaration order.
	  */
	 @Override
	public String toString() {
		String result="";
		Field[] fields=getClass().getFields();
		for (Field field :  fields) {
			try {
				// Each field adds "name=value\n,". A field whose read throws is skipped without a
				// trace.
				result+=field.getName()+"="+field.get(this)+"\n,";
			} catch (Exception e) {
			}
		}
		// substring drops only the last comma, so the text ends in a newline before "]", e.g.
		// "DialCodeSwitch[id=1\n,...switchDesc=null\n]". The length check keeps substring(0, -1)
		// from running when there are no public fields.
		return getClass().getSimpleName()+"["+(fields.length==0?result:result.substring(0, result.length()-1))+"]";
	}
	 

}
