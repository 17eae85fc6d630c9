package com.fenvario.icg.sdk.model;

/**
 * 余量提醒，流量单位为KB
 */
public class ReminderEntity extends BaseEntity {

	private static final long serialVersionUID = 3521687064357961472L;
	public int remindType;
	public long currTrafficBalance;
	public long currTrafficLimit;

	public ReminderEntity(int result, String msg) {
		super(result, msg);
	}
}
