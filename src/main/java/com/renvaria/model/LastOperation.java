/*
 * Records the settings of a last operation: begin and end dates, city, event label, notice flag
 * and event style, all as strings. The fields have no initializers, so each getter returns null
 * until its setter is called.
 */
package com.renvaria.model;

import java.io.Serializable;

public class LastOperation implements Serializable {
 private String	BeginDate;
 private String	City;
 private String	EndDate;
 /**
  * Getter and setter names keep the Evnet spelling of the fields.
  */
 private String	EvnetLabel;
 private String	IsNotice;
 private String	MyEvnetStyle;
public String getCity() {
	return City;
}
public void setCity(String city) {
	City = city;
}
public String getBeginDate() {
	return BeginDate;
}
public void setBeginDate(String beginDate) {
	BeginDate = beginDate;
}
public String getEndDate() {
	return EndDate;
}
public void setEndDate(String endDate) {
	EndDate = endDate;
}
public String getEvnetLabel() {
	return EvnetLabel;
}
public void setEvnetLabel(String evnetLabel) {
	EvnetLabel = evnetLabel;
}
public String getIsNotice() {
	return IsNotice;
}
public void setIsNotice(String isNotice) {
	IsNotice = isNotice;
}
public String getMyEvnetStyle() {
	return MyEvnetStyle;
}
public void setMyEvnetStyle(String myEvnetStyle) {
	MyEvnetStyle = myEvnetStyle;
}
 
 
}
