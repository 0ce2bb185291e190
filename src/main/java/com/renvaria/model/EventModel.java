/*
 * Carries the details of one event: subject, start and end times, place and coordinates, picture
 * path and MD5, attendance, owning circle, creator and city. String fields start empty and the two
 * times start at zero, so readers need no null checks on them. The photo list is the exception and
 * starts as null. Several accessors drop the "event" prefix of their field; for example,
 * getSubject returns eventSubject.
 */
package com.renvaria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EventModel implements Serializable {
	private String eventId = "";
	private String eventSubject = "";
	/**
	 * Start and end times are longs, zero when unset; nothing here fixes their unit or checks that
	 * the end follows the start.
	 */
	private long eventStartTime = 0;
	private long eventEndTime = 0;
	private String eventAddress = "";
	/**
	 * Coordinates and distance are kept as strings exactly as given; callers that compute with
	 * them must parse them and handle the empty default.
	 */
	private String eventLatitude = "";
	private String eventLongitude = "";
	private String eventPicPath = "";
	private String eventPicMd5 = "";
	private String status = "";
	/**
	 * The attendance count is a string, so an unset model reports an empty string, not "0".
	 */
	private String attendNumber = "";
	private String circleName = "";
	private String distance = "";
	private String circleId = "";
	private String description = "";
	private String eventUrl = "";
	private String eventCreatorId = "";
	private String tapePerson = "";
	private String cityId = "";
	private String eventCreatorName = "";
	private String cityName = "";

	public String getEventCreatorName() {
		return eventCreatorName;
	}

	public void setEventCreatorName(String eventCreatorName) {
		this.eventCreatorName = eventCreatorName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getTapePerson() {
		return tapePerson;
	}

	public void setTapePerson(String tapePerson) {
		this.tapePerson = tapePerson;
	}

	public String getEventCreatorId() {
		return eventCreatorId;
	}

	public void setEventCreatorId(String eventCreatorId) {
		this.eventCreatorId = eventCreatorId;
	}

	/**
	 * Unlike the other fields, this starts as null, and the setter stores the caller's list
	 * itself. Callers must check for null, and later changes to the passed list show through
	 * getPhotoList.
	 */
	private ArrayList<EventCommentPhotoModel> photoList = null;

	public ArrayList<EventCommentPhotoModel> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<EventCommentPhotoModel> photoList) {
		this.photoList = photoList;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getSubject() {
		return eventSubject;
	}

	public void setSubject(String eventSubject) {
		this.eventSubject = eventSubject;
	}

	public long getStartTime() {
		return eventStartTime;
	}

	public void setStartTime(long eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public long getEndTime() {
		return eventEndTime;
	}

	public void setEndTime(long eventEndTime) {
		this.eventEndTime = eventEndTime;
	}

	public String getAddress() {
		return eventAddress;
	}

	public void setAddress(String eventAddress) {
		this.eventAddress = eventAddress;
	}

	public String getLatitude() {
		return eventLatitude;
	}

	public void setLatitude(String eventLatitude) {
		this.eventLatitude = eventLatitude;
	}

	public String getLongitude() {
		return eventLongitude;
	}

	public void setLongitude(String eventLongitude) {
		this.eventLongitude = eventLongitude;
	}

	public String getPicPath() {
		return eventPicPath;
	}

	public void setPicPath(String eventPicPath) {
		this.eventPicPath = eventPicPath;
	}

	public String getPicMd5() {
		return eventPicMd5;
	}

	public void setPicMd5(String eventPicMd5) {
		this.eventPicMd5 = eventPicMd5;
	}

	// 我的状态
	public String getStatus() {
		return status;
	}

	/**
	 * The parameter is named attendstatus, but the value is stored in the generic status field.
	 */
	public void setStatus(String attendstatus) {
		this.status = attendstatus;
	}

	public String getAttendNumber() {
		return attendNumber;
	}

	public void setAttendNumber(String attendNumber) {
		this.attendNumber = attendNumber;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
