/*
 * Holds one notification's values as private Strings, each with a getter and a setter. There is no
 * constructor beyond the default, so every field is null until its setter runs. No setter checks
 * or converts its argument.
 */
package com.telsatra.model;

public class NotificationModel {
	private String notification_id;
	private String notification_msg;
	private String notification_post_id;
	private String notification_postimg_url;
	/**
	 * The timestamp is kept as text and never parsed here, so a malformed value is stored as
	 * given.
	 */
	private String notification_timestamp;
	private String notification_username;
	private String notification_userimg;
	/**
	 * Nothing here links notification_fromId to notification_username or notification_userimg, so
	 * callers must keep them consistent.
	 */
	private String notification_fromId;
	private String notification_type;
	/**
	 * The read state is a String, not a boolean, so any test of it must compare text or parse it
	 * first.
	 */
	private String notification_read;
	private String notification_title;
	/**
	 * follow_request and follow_id are set independently of the notification fields, and nothing
	 * here ties them to notification_type.
	 */
	private String follow_request;
	private String follow_id;
	


	/**
	 * Each getter returns the stored value directly, null included, so callers must handle a field
	 * that was never set.
	 */
	public String getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(String notification_id) {
		this.notification_id = notification_id;
	}

	public String getNotification_msg() {
		return notification_msg;
	}

	public void setNotification_msg(String notification_msg) {
		this.notification_msg = notification_msg;
	}

	public String getNotification_post_id() {
		return notification_post_id;
	}

	public void setNotification_post_id(String notification_post_id) {
		this.notification_post_id = notification_post_id;
	}

	public String getNotification_postimg_url() {
		return notification_postimg_url;
	}

	public void setNotification_postimg_url(String notification_postimg_url) {
		this.notification_postimg_url = notification_postimg_url;
	}

	public String getNotification_timestamp() {
		return notification_timestamp;
	}

	public void setNotification_timestamp(String notification_timestamp) {
		this.notification_timestamp = notification_timestamp;
	}

	public String getNotification_username() {
		return notification_username;
	}

	public void setNotification_username(String notification_username) {
		this.notification_username = notification_username;
	}

	public String getNotification_userimg() {
		return notification_userimg;
	}

	public void setNotification_userimg(String notification_userimg) {
		this.notification_userimg = notification_userimg;
	}

	public String getNotification_fromId() {
		return notification_fromId;
	}

	public void setNotification_fromId(String notification_fromId) {
		this.notification_fromId = notification_fromId;
	}

	public String getNotification_type() {
		return notification_type;
	}

	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}

	public String getNotification_read() {
		return notification_read;
	}

	public void setNotification_read(String notification_read) {
		this.notification_read = notification_read;
	}

	public String getNotification_title() {
		return notification_title;
	}

	public void setNotification_title(String notification_title) {
		this.notification_title = notification_title;
	}

	public String getFollow_request() {
		return follow_request;
	}

	public void setFollow_request(String follow_request) {
		this.follow_request = follow_request;
	}

	public String getFollow_id() {
		return follow_id;
	}

	public void setFollow_id(String follow_id) {
		this.follow_id = follow_id;
	}
}
