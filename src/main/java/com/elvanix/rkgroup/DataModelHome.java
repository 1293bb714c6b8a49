/*
 * Plain holder for one row of a parsed web service reply. Complain reads the list XmlParserHome
 * fills with these and checks getRequestDone on each row. Strings start empty and Boolean fields
 * start false, so an unset getter never returns null, though every setter accepts null. Fields
 * keep what the setters get, with no checks or conversion.
 */
package com.elvanix.rkgroup;

public class DataModelHome {

    /**
     * Public as well as wrapped by getRequestDone and setRequestDone, so code may write it
     * directly and bypass the setter; both routes reach the same field.
     */
    public Boolean isRequestDone=false;
    /**
     * Also public, like isRequestDone, and read or written either directly or through
     * getBranchList and setBranchList.
     */
    public String branchList="";
    private String branchDetailCompList="";
    private String branchDetailData="";
    private String userData="";

    /**
     * Boxed Boolean flags such as this one default to false; a null passed to their setters makes
     * any unboxing in an if statement throw NullPointerException.
     */
    private Boolean isShowForm=false;
    private Boolean isPodFound=false;
    /**
     * Accessors follow the field's case, as in getLRStatus, and Boolean ones drop the is prefix,
     * as in getShowForm for isShowForm.
     */
    private String LRStatus="";
    private String LRBookingDetail="";
    private Boolean trackReqResult=false;
    private String LRTransitDetail="";
    private String fromStation="";
    private String toStation="";
    private String truckType="";
    private String rateDetailHeader="";
    private String rateDetailData="";
    private String rateDetailMsg="";
    /**
     * The Greeting fields and Appupdate are stored as given; nothing here parses the start or end
     * strings into dates.
     */
    private String GreetingImg="";
    private String GreetingStartDate="";
    private String GreetingEndDate="";
    private Boolean Appupdate=false;

    /**
     * Complain calls this in an if, so a null here throws there and is caught as a failed send,
     * showing the error toast.
     */
    public Boolean getRequestDone() {
        return isRequestDone;
    }

    public void setRequestDone(Boolean requestDone) {
        isRequestDone = requestDone;
    }

    public String getBranchDetailCompList() {
        return branchDetailCompList;
    }

    public void setBranchDetailCompList(String branchDetailCompList) {
        this.branchDetailCompList = branchDetailCompList;
    }

    public String getBranchDetailData() {
        return branchDetailData;
    }

    public void setBranchDetailData(String branchDetailData) {
        this.branchDetailData = branchDetailData;
    }

    public String getBranchList() {
        return branchList;
    }

    public void setBranchList(String branchList) {
        this.branchList = branchList;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public Boolean getShowForm() {
        return isShowForm;
    }

    public void setShowForm(Boolean showForm) {
        isShowForm = showForm;
    }

    public String getLRStatus() {
        return LRStatus;
    }

    public void setLRStatus(String LRStatus) {
        this.LRStatus = LRStatus;
    }

    public String getLRBookingDetail() {
        return LRBookingDetail;
    }

    public void setLRBookingDetail(String LRBookingDetail) {
        this.LRBookingDetail = LRBookingDetail;
    }

    public Boolean getTrackReqResult() {
        return trackReqResult;
    }

    public void setTrackReqResult(Boolean trackReqResult) {
        this.trackReqResult = trackReqResult;
    }

    public Boolean getPodFound() {
        return isPodFound;
    }

    public void setPodFound(Boolean podFound) {
        isPodFound = podFound;
    }

    public String getLRTransitDetail() {
        return LRTransitDetail;
    }

    public void setLRTransitDetail(String LRTransitDetail) {
        this.LRTransitDetail = LRTransitDetail;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getTruckType() {
        return truckType;
    }
    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }

    public String getRateDetailHeader()  {
        return rateDetailHeader;
    }

    public void setRateDetailHeader(String rateDetailHeader) {
        this.rateDetailHeader = rateDetailHeader;
    }

    public String getRateDetailData() {
        return rateDetailData;
    }

    public void setRateDetailData(String rateDetailData) {
        this.rateDetailData = rateDetailData;
    }

    public String getRateDetailMsg() {
        return rateDetailMsg;
    }

    public void setRateDetailMsg(String rateDetailMsg) {
        this.rateDetailMsg = rateDetailMsg;
    }

    public String getGreetingImg() {
        return GreetingImg;
    }

    public void setGreetingImg(String greetingImg) {
        GreetingImg = greetingImg;
    }

    public String getGreetingStartDate() {
        return GreetingStartDate;
    }

    public void setGreetingStartDate(String greetingStartDate) {
        GreetingStartDate = greetingStartDate;
    }

    public String getGreetingEndDate() {
        return GreetingEndDate;
    }

    public void setGreetingEndDate(String greetingEndDate) {
        GreetingEndDate = greetingEndDate;
    }

    public Boolean getAppupdate() {
        return Appupdate;
    }

    public void setAppupdate(Boolean appupdate) {
        Appupdate = appupdate;
    }
}
