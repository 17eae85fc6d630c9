/*
 * Result object for a proxy request. It adds the token, proxy address and ports, app and party
 * identifiers, and carrier to BaseEntity's result code and message. copy builds a new instance
 * field by field, so a holder can hand out a separate object. Its String and enum references are
 * shared with the source.
 */
package com.fenvario.icg.sdk.model;

public class AgentEntity extends BaseEntity {
	
	public enum OperatorType {
		/**
		 * 移动用户
		 */
		CMCC(1),
		/**
		 * 联通用户
		 */
		CMUC(2),
		/**
		 * 电信用户
		 */
		CMTC(3),
		/**
		 * 未知用户
		 */
		OTHER(0);

		/**
		 * Numeric carrier id, with 1 to 3 for the named carriers and 0 for unknown; toString reads
		 * it.
		 */
		int value;

		private OperatorType(int value) {
			this.value = value;
		}

		/**
		 * Overrides Enum.toString, so logging or string concatenation shows the Chinese carrier
		 * name while name() still gives CMCC and so on. OTHER and any other value give "未知".
		 */
		public String toString() {
			String name = "未知";
			switch (value) {
			case 1:
				name = "中国移动";
				break;
			case 2:
				name = "中国联通";
				break;
			case 3:
				name = "中国电信";
				break;
			default:
				break;
			}
			return name;
		}
	};
	
	private static final long serialVersionUID = -7882179184656122574L;
	public String token;
	public String key; // 加密KEY
	public String mobile;
	public String proxyIp;
	public int proxyPort;
	public int proxySslPort;
	public String xAppId;
	public String authParam;
	public String uaKey;
	//运营商标识：1-移动，2-联通，3-电信
	public OperatorType operatorType = OperatorType.OTHER;
	public String extra;
	// 短链接使用时长
	public int expireInterval;
	public String appRequestUrl;
	public String partyId;
	public String partySecret;
	public String appId;
	public String appSign;
	public String proxyDomain;
	// 是否通知过流量超额
	public boolean notifyFlag = false;
	// 免流类型
	public int proxyType;
	public int realProxyType;
	public AgentEntity(int resultCode){
		// The implicit no-arg BaseEntity constructor runs first, so msg stays null, unlike
		// BaseEntity(int), which fills in the description.
		this.result = resultCode;
	}
	
	public AgentEntity(int result,String msg){
		super(result,msg);
	}
	
	/**
	 * result and msg pass through the two-argument constructor; a field added to this class must
	 * also be copied here or copies will lose it.
	 */
	public AgentEntity copy() {
		AgentEntity agent = new AgentEntity(getResult(),getMsg());
		agent.token = this.token;
		agent.key = this.key;
		agent.mobile = this.mobile;
		agent.proxyIp = this.proxyIp;
		agent.proxyPort = this.proxyPort;
		agent.proxySslPort = this.proxySslPort;
		agent.xAppId = this.xAppId;
		agent.authParam = this.authParam;
		agent.uaKey = this.uaKey;
		agent.operatorType = this.operatorType;
		agent.extra = this.extra;
		agent.expireInterval = this.expireInterval;
		agent.notifyFlag = this.notifyFlag;
		agent.appRequestUrl = this.appRequestUrl;
		agent.partyId = this.partyId;
		agent.partySecret = this.partySecret;
		agent.appId = this.appId;
		agent.appSign = this.appSign;
		agent.proxyType = this.proxyType;
		agent.proxyDomain = this.proxyDomain;
		agent.realProxyType = this.realProxyType;
		return agent;
	}
}
