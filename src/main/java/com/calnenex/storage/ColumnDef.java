/*
 * Describes one SQLite column (name, type, nullability, primary-key flag) and renders it through
 * toSql as the column fragment of a create-table statement, with ColumnType supplying the SQL type
 * word. It also holds the string constants that other code uses as column names. Several constants
 * share one string, such as the four userId names, so they are aliases for the same column name
 * rather than distinct columns.
 */
package com.calnenex.storage;

public class ColumnDef {
	private String columnName;
	private ColumnType columnType;
	/**
	 * Defaults to true, so toSql adds no constraint unless setNullable(false) has been called.
	 */
	private boolean nullable = true;
	/**
	 * Package-visible, so code in com.calnenex.storage can set it without the private setter; when
	 * true, toSql appends the primary-key clause.
	 */
	boolean primaryKey = false;

	public ColumnDef(String columnName, ColumnType columnType) {
		this.columnName = columnName;
		this.columnType = columnType;
	}

	/**
	 * Returns this so calls can be chained; being private, it can only be reached from inside this
	 * class.
	 */
	private ColumnDef setNullable(boolean nullable) {
		this.nullable = nullable;
		return this;
	}

	private String getColumnName() {
		return columnName;
	}

	/**
	 * Only ever sets the flag; nothing here clears it once set.
	 */
	private ColumnDef setPrimaryKey() {
		primaryKey = true;
		return this;
	}

	/**
	 * Builds "name type", then appends " not null" before " primary key", in that order; e.g. a
	 * non-nullable INTEGER primary key named _id gives "_id integer not null primary key", while
	 * new ColumnDef("md5", STRING) gives "md5 text".
	 */
	public String toSql() {
		String sql = columnName + " " + columnType.sqlType;
		if (!nullable) {
			sql += " not null";
		}
		if (primaryKey) {
			sql += " primary key";
		}
		return sql;
	}

	/**
	 * types available
	 */
	public enum ColumnType {
		/**
		 * Each constant carries the type word written verbatim into the column definition: INTEGER
		 * writes "integer", STRING "text", FLOAT "real" and LONG "long".
		 */
		INTEGER("integer"), STRING("text"),FLOAT("real") , LONG("long");

		private String sqlType;

		private ColumnType(String sqlType) {
			this.sqlType = sqlType;
		}

	}

	// basic client info
	public static final String measureNumber = "measureNumber";

	public static final String avatarAddress = "avatarAddress";
	
	public static final String age = "age";
	
	public static final String sex = "sex";

	public static final String heartDisease = "heartDisease";
	
	public static final String highBloodPressure = "highBloodPressure";
	
	public static final String diabetes = "diabetes";
	
	public static final String otherInfo = "otherInfo";

	public static final String isService = "isService";

	public static final String patientId = "patientId";
	
	/**
	 * These equal the strings of age, sex and avatarAddress, so either name addresses the same
	 * column.
	 */
	public static final String patientAge = "age";
	
	public static final String patientSex = "sex";
	
	public static final String patientAvatarAddress = "avatarAddress";

	public static final String name = "name";

	public static final String orgName = "orgName";

	public static final String phone = "phone";

	public static final String address = "address";

	public static final String cid = "cid";

	public static final String email = "email";

	// transaction
	public static final String transactionUserId = "userId";
	public static final String operatorId = "operatorId";
	public static final String transactionTime = "transactionTime";
	public static final String orderId = "orderId";
	public static final String billingId = "billingId";
	public static final String amount = "amount";
	public static final String balance = "balance";
	
	/**
	 * Same string as transactionUserId, billingUserId and recordUserId, so a table cannot hold two
	 * of these as separate columns.
	 */
	public static final String consultUserId = "userId";
	public static final String userName = "userName";
	public static final String doctorId = "doctorId";
	public static final String doctorName = "doctorName";
	public static final String transactionCert = "transactionCert";
	public static final String transactionMsg = "transactionMsg";
	
	/**
	 * The billing constants repeat the transaction strings (orderId, userId, operatorId, amount,
	 * balance, transactionMsg, transactionTime), and billingIdAlt and billingIdLegacy both equal
	 * billingId.
	 */
	public static final String billingOrderId = "orderId";
	public static final String billingUserId = "userId";
	public static final String billingOperatorId = "operatorId";
	public static final String billedAmount = "amount"; // 金额
	public static final String billingBalance = "balance"; // 余额
	public static final String billingTransactionMsg = "transactionMsg";
	public static final String billingTransactionTime = "transactionTime";
	public static final String transactionOrg = "transactionOrg"; // 交易组织（消费机构）
	public static final String billingAccountId = "billingAccountId"; // 账户ID
	public static final String billingIdAlt = "billingId";
	public static final String loginIp = "loginIp";//登录IP
	public static final String billingIdLegacy = "billingId";//订单号
	public static final String comFileName = "comFileName";
	public static final String conditionDescription = "conditionDescription";
	public static final String dataFileId = "dataFileId";
	public static final String endTime = "dendTime";
	public static final String diagnosisCost = "diagnosisCost";
	public static final String diagnosisRecordId = "diagnosisRecordId";
	public static final String diagnosisStatus = "diagnosisStatus";
	public static final String doctorAssistId = "doctorAssistId";
	public static final String doctorReply = "doctorReply";
	public static final String consultId = "consultId";
	public static final String terminationReason = "terminationReason";
	public static final String startTime = "startTime";
	
	/**
	 * Used by DatabaseHelper as the autoincrementing primary key of the ecgRecord table.
	 */
	public static final String rowId = "_id";
	/**
	 * The constants from here through isFromServer, together with recordUserId, are the columns
	 * DatabaseHelper puts in ecgRecord.
	 */
	public static final String deviceId = "deviceId";
	public static final String createRecordTime = "createRecordTime";
	public static final String duration = "duration"; // 持续时间
	public static final String recordUserId = "userId";
	public static final String size = "size";
	// 是否发送success/fail
	public static final String sendStatus = "sendStatus";
	public static final String sendTime = "sendTime";
	public static final String sendReply = "sendRepaly"; // 发送返回信息
	public static final String fileUniqueId = "fileUniqueId"; // 文件唯一标识
	public static final String averageHeartRate = "averageHeartRate"; // 平均心率
	public static final String normalRange = "normalRange";
	public static final String suspectedRisk = "suspectedRisk"; // 疑似风险
	public static final String uploadTime = "uploadTime";
	public static final String dataUrl = "dataUrl";
	public static final String dataFileStatus = "dataFileStatus";
	public static final String md5 = "md5";
	public static final String serverFileId = "serverFileId";
	public static final String diagnoseId = "diagnoseId";
	public static final String isFromServer = "isFromServer";
	
	// user
	public static final String recordName = "name";
	/**
	 * recordName, recordPatientId and recordPhone repeat the strings of name, patientId and phone.
	 */
	public static final String orgId = "orgId";
	public static final String recordPatientId = "patientId";
	public static final String recordPhone = "phone";

	// diagnosis
	public static final String lastTime = "lastTime";
}
