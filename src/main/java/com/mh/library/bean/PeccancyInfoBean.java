/*
 * Models the response of a traffic-violation query. It holds a success flag, a has-data flag, an
 * error code and message, the last search time, a result type and a list of violation records.
 * Each Records object carries one violation's codes, place, time, reason, fees, status and
 * departments, mostly as strings with two int fields. Every field is public, with plain accessors
 * that add no defaults or checks. The response's toString nests each record's own toString through
 * the list.
 */
package com.mh.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 违章查询结果
 */
public class PeccancyInfoBean implements Serializable {
	/**
	 * Fields are public, so code can read and write them without the accessors. Unset strings stay
	 * null, booleans stay false and ints stay 0.
	 */
	public String ErrMessage;// 错误信息
	public boolean HasData;// 是否有数据
	/**
	 * Other exists on both the response and each record as separate fields. Setting one does not
	 * touch the other.
	 */
	public String Other;
	public boolean Success;// 请求是否成功
	public int ErrorCode;// 错误代码
	public String LastSearchTime;// 最后搜索时间
	public String ResultType;// 结果类型
	/**
	 * The field has the same name as the inner class Records. Java keeps type names and variable
	 * names apart: List<Records> names the class, while Records alone in an expression names this
	 * field.
	 */
	public List<Records> Records;

	public List<Records> getRecords() {
		return Records;
	}

	/**
	 * Stores the caller's list reference itself, not a copy. Later changes to that list show up
	 * here.
	 */
	public void setRecords(List<Records> records) {
		Records = records;
	}

	public void setErrMessage(String ErrMessage) {
		this.ErrMessage = ErrMessage;
	}

	public String getErrMessage() {
		return this.ErrMessage;
	}

	public void setHasData(boolean HasData) {
		this.HasData = HasData;
	}

	/**
	 * HasData and Success are independent flags. Nothing here keeps them consistent with Records,
	 * so a response can report data while Records is still null.
	 */
	public boolean getHasData() {
		return this.HasData;
	}

	public void setOther(String Other) {
		this.Other = Other;
	}

	public String getOther() {
		return this.Other;
	}

	public void setErrorCode(int ErrorCode) {
		this.ErrorCode = ErrorCode;
	}

	public int getErrorCode() {
		return this.ErrorCode;
	}

	public void setSuccess(boolean Success) {
		this.Success = Success;
	}

	public boolean getSuccess() {
		return this.Success;
	}

	public void setLastSearchTime(String LastSearchTime) {
		this.LastSearchTime = LastSearchTime;
	}

	public String getLastSearchTime() {
		return this.LastSearchTime;
	}

	public void setResultType(String ResultType) {
		this.ResultType = ResultType;
	}

	public String getResultType() {
		return this.ResultType;
	}

	/** 以下是内部类 */
	public class Records implements Serializable {

		/**
		 * Records is a non-static inner class, so each instance is tied to an enclosing
		 * PeccancyInfoBean. Outside that class it is created as bean.new Records(), and
		 * serializing a record also writes out its enclosing bean.
		 */
		public String Code;// 违法代码
		public String LocationName; // 查询位置名称
		public String Location; // 违章库
		/**
		 * Locationid and DataSourceID are ints, so a missing value reads as 0. The string fields
		 * read as null instead.
		 */
		public int Locationid; // 省市代码
		public String Other;
		public String Punishmentaccording; //处罚依据
		public String Category;
		public String Time;                    //违法时间
		public String Excutelocation;
		public String Illegalentry;            // 违规项
		public String Degree;
		public int DataSourceID;               //数据源id
		public String SecondaryUniqueCode;
		public String CanProcess;
		public String Reason;
		public String UniqueCode;
		public String CanprocessMsg;
		public String Telephone;
		public String count;
		public String DegreePoundage;
		public String department;
		public String status;
		public String Poundage;
		public String Latefine;
		public String Archive;
		public String Excutedepartment; // 执法单位
		public String RecordType;
		public String CooperPoundge;

		public String getCooperPoundge() {
			return CooperPoundge;
		}

		/**
		 * A parameter with the same name as the field would shadow it, so the other setters assign
		 * through this. Here the parameter name is lowercase, so the bare field name already
		 * refers to the field.
		 */
		public void setCooperPoundge(String cooperPoundge) {
			CooperPoundge = cooperPoundge;
		}

		public void setUniqueCode(String UniqueCode) {
			this.UniqueCode = UniqueCode;
		}

		public String getUniqueCode() {
			return this.UniqueCode;
		}

		public void setRecordType(String RecordType) {
			this.RecordType = RecordType;
		}
	
		public String getRecordType() {
			return this.RecordType;
		}
	
		
		public void setArchive(String Archive) {
			this.Archive = Archive;
		}
	
		public String getArchive() {
			return this.Archive;
		}
	
		public void setExcutedepartment(String Excutedepartment) {
			this.Excutedepartment = Excutedepartment;
		}
		public String getExcutedepartment() {
			return this.Excutedepartment;
		}
		
		public void setLatefine(String Latefine) {
			this.Latefine = Latefine;
		}
		public String getLatefine() {
			return this.Latefine;
		}
		
		public void setPoundage(String Poundage) {
			this.Poundage = Poundage;
		}
		public String getPoundage() {
			return this.Poundage;
		}
		
		public void setCanprocessMsg(String CanprocessMsg) {
			this.CanprocessMsg = CanprocessMsg;
		}
		public String getCanprocessMsg() {
			return this.CanprocessMsg;
		}
		
		public void setTelephone(String Telephone) {
			this.Telephone = Telephone;
		}
		public String getTelephone() {
			return this.Telephone;
		}
		
		/**
		 * count is held as a string, so any arithmetic on it needs parsing first.
		 */
		public void setCount(String count) {
			this.count = count;
		}
		public String getCount() {
			return this.count;
		}
		
		public void setStatus(String status) {
			this.status = status;
		}
	
		public String getStatus() {
			return this.status;
		}

		public void setDegreePoundage(String DegreePoundage) {
			this.DegreePoundage = DegreePoundage;
		}
		public String getDegreePoundage() {
			return this.DegreePoundage;
		}
	
		public void setDepartment(String department) {
			this.department = department;
		}
		public String getDepartment() {
			return this.department;
		}
	
		public void setOther(String Other) {
			this.Other = Other;
		}
		public String getOther() {
			return this.Other;
		}
	
		public void setLocation(String Location) {
			this.Location = Location;
		}
		public String getLocation() {
			return this.Location;
		}
	
		public void setPunishmentaccording(String Punishmentaccording) {
			this.Punishmentaccording = Punishmentaccording;
		}
		public String getPunishmentaccording() {
			return this.Punishmentaccording;
		}
	
		public void setCode(String Code) {
			this.Code = Code;
		}
		public String getCode() {
			return this.Code;
		}
	
		public void setSecondaryUniqueCode(String SecondaryUniqueCode) {
			this.SecondaryUniqueCode = SecondaryUniqueCode;
		}
	
		public String getSecondaryUniqueCode() {
			return this.SecondaryUniqueCode;
		}
	
		public void setCategory(String Category) {
			this.Category = Category;
		}
	
		public String getCategory() {
			return this.Category;
		}
	
		public void setTime(String Time) {
			this.Time = Time;
		}
	
		public String getTime() {
			return this.Time;
		}
	
		public void setLocationName(String LocationName) {
			this.LocationName = LocationName;
		}
	
		public String getLocationName() {
			return this.LocationName;
		}
	
		public void setExcutelocation(String Excutelocation) {
			this.Excutelocation = Excutelocation;
		}
	
		public String getExcutelocation() {
			return this.Excutelocation;
		}
	
		public void setIllegalentry(String Illegalentry) {
			this.Illegalentry = Illegalentry;
		}
	
		public String getIllegalentry() {
			return this.Illegalentry;
		}
	
		public void setDegree(String Degree) {
			this.Degree = Degree;
		}
	
		public String getDegree() {
			return this.Degree;
		}
	
		public void setDataSourceID(int DataSourceID) {
			this.DataSourceID = DataSourceID;
		}
	
		public int getDataSourceID() {
			return this.DataSourceID;
		}
	
		public void setCanProcess(String CanProcess) {
			this.CanProcess = CanProcess;
		}
	
		public String getCanProcess() {
			return this.CanProcess;
		}
	
		public void setLocationid(int Locationid) {
			this.Locationid = Locationid;
		}
	
		public int getLocationid() {
			return this.Locationid;
		}
	
		public void setReason(String Reason) {
			this.Reason = Reason;
		}
	
		public String getReason() {
			return this.Reason;
		}

		/**
		 * Lists the fields in an order of its own, not declaration order, and prints unset strings
		 * as null.
		 */
		@Override
		public String toString() {
			return "Records [UniqueCode=" + UniqueCode + ", CanprocessMsg="
					+ CanprocessMsg + ", Telephone=" + Telephone + ", count="
					+ count + ", DegreePoundage=" + DegreePoundage
					+ ", department=" + department + ", Code=" + Code
					+ ", Time=" + Time + ", LocationName=" + LocationName
					+ ", Excutelocation=" + Excutelocation + ", Illegalentry="
					+ Illegalentry + ", DataSourceID=" + DataSourceID
					+ ", Locationid=" + Locationid + ", Reason=" + Reason
					+ ", Excutedepartment=" + Excutedepartment + ", Archive="
					+ Archive + ", RecordType=" + RecordType + ", Latefine="
					+ Latefine + ", Poundage=" + Poundage + ", status="
					+ status + ", Other=" + Other + ", Location=" + Location
					+ ", Punishmentaccording=" + Punishmentaccording
					+ ", SecondaryUniqueCode=" + SecondaryUniqueCode
					+ ", Category=" + Category + ", Degree=" + Degree
					+ ", CanProcess=" + CanProcess + ", CooperPoundge="
					+ CooperPoundge + "]";
		}

	}

	/**
	 * Concatenating Records calls the list's toString, which calls each record's toString in turn.
	 * A null list prints as null.
	 */
	@Override
	public String toString() {
		return "PeccancyInfoBean [ErrMessage=" + ErrMessage + ", HasData=" + HasData + ", Other=" + Other + ", Success="
				+ Success + ", ErrorCode=" + ErrorCode + ", LastSearchTime=" + LastSearchTime + ", ResultType=" + ResultType + ", Records=" + Records + "]";
	}

}
