/*
 * Application-wide holder for the logged-in session: plain getters and setters over string fields,
 * an SMS flag and a message count, which the screens read and write through
 * getApplicationContext(). The remaining methods are stateless helpers: a network check, a simple
 * password text check, a lookup from month name to number, and a routine that writes a month-year
 * label into a caller's array. Nothing here is stored on disk; the values last only as long as the
 * application process.
 */
package com.elvanix.rkgroup;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppCommon extends Application
{
    /**
     * Each field is null until its setter runs; logout sets all ten of these to empty strings.
     */
    String GEntryId, GUserName, GBranchId, GBranchCode, GBranchname, GUserRef, GLoginId, GLoginPassword, GAcpt, GUserTyp;
    String GBackDate, GFirmName;

    Boolean GSmsFacility;
    /**
     * Boxed, so it stays null until setGmsgCount is called, while callers unbox it into an int.
     */
    Integer GmsgCount;

    public String getGEntryId() {
        return GEntryId;
    }

    public void setGEntryId(String GEntryId) {
        this.GEntryId = GEntryId;
    }

    public String getGUserName() {
        return GUserName;
    }

    public void setGUserName(String GUserName) {
        this.GUserName = GUserName;
    }

    public String getGBranchId() {
        return GBranchId;
    }

    public void setGBranchId(String GBranchId) {
        this.GBranchId = GBranchId;
    }

    public String getGBranchCode() {
        return GBranchCode;
    }

    public void setGBranchCode(String GBranchCode) {
        this.GBranchCode = GBranchCode;
    }

    public String getGBranchname() {
        return GBranchname;
    }

    public void setGBranchname(String GBranchname) {
        this.GBranchname = GBranchname;
    }

    public String getGUserRef() {
        return GUserRef;
    }

    public void setGUserRef(String GUserRef) {
        this.GUserRef = GUserRef;
    }

    public String getGLoginId() {
        return GLoginId;
    }

    public void setGLoginId(String GLoginId) {
        this.GLoginId = GLoginId;
    }

    public String getGLoginPassword() {
        return GLoginPassword;
    }

    public void setGLoginPassword(String GLoginPassword) {
        this.GLoginPassword = GLoginPassword;
    }

    public String getGAcpt() {
        return GAcpt;
    }

    public void setGAcpt(String GAcpt) {
        this.GAcpt = GAcpt;
    }

    public String getGUserTyp() {
        return GUserTyp;
    }

    public void setGUserTyp(String GUserTyp) {
        this.GUserTyp = GUserTyp;
    }

    public String getGBackDate() {
        return GBackDate;
    }

    public void setGBackDate(String GBackDate) {
        this.GBackDate = GBackDate;
    }

    public String getGFirmName() {
        return GFirmName;
    }

    public void setGFirmName(String GFirmName) {
        this.GFirmName = GFirmName;
    }

    public Boolean getGSmsFacility() {
        return GSmsFacility;
    }

    public void setGSmsFacility(Boolean GSmsFacility) {
        this.GSmsFacility = GSmsFacility;
    }

    public Integer getGmsgCount() {
        return GmsgCount;
    }

    public void setGmsgCount(Integer gmsgCount) {
        GmsgCount = gmsgCount;
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state.
     * It returns false when none is, or when the lookup throws. Only the passed context is used,
     * so it can be called on any AppCommon instance.
     */
    public Boolean isConnected(Context contextParam) {
        try {
            ConnectivityManager check = (ConnectivityManager) contextParam.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] info = check.getAllNetworkInfo();

            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Rejects text that is empty, that contains a single quote, or that contains an equals sign
     * with one space on each side: a=b passes while a = b does not. A null argument throws at
     * length() instead of returning false.
     */
    public Boolean validatePass(String txt) {
        Boolean flag = true;

        if (txt.length() == 0) {
            flag = false;
        } else if (txt.contains("'")) {
            flag = false;
        } else if (txt.contains(" = ")) {
            flag = false;
        }
        return flag;
    }

    /**
     * Matches full English month names exactly, with case counting. Any other non-null input, such
     * as jan or JANUARY, falls back to 1, and a null argument throws in the switch.
     */
    public String getMonthNo(String monthName) {
        String monthNo = "1";
        switch (monthName) {
            case "January":
                monthNo = "1";
                break;
            case "February":
                monthNo = "2";
                break;
            case "March":
                monthNo = "3";
                break;
            case "April":
                monthNo = "4";
                break;
            case "May":
                monthNo = "5";
                break;
            case "June":
                monthNo = "6";
                break;
            case "July":
                monthNo = "7";
                break;
            case "August":
                monthNo = "8";
                break;
            case "September":
                monthNo = "9";
                break;
            case "October":
                monthNo = "10";
                break;
            case "November":
                monthNo = "11";
                break;
            case "December":
                monthNo = "12";
                break;
        }
        return monthNo;
    }

    /**
     * Parses serverDate as dd/MM/yyyy, moves it by totDays calendar months rather than days, and
     * stores the month name and year joined by a hyphen at arrMonth[index]. For example, a
     * November date with 3 gives February of the following year. The month name follows the
     * device's default locale. A parse failure or an index outside the array is only printed, and
     * the slot keeps its old value.
     */
    public void fillMonthCombo(String serverDate, int totDays, int index, String[] arrMonth) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date paramDate = myFormat.parse(serverDate);
            Calendar c = Calendar.getInstance();
            c.setTime(paramDate);
            // Calendar carries the change across year boundaries, and negative values move
            // backwards.
            c.add(Calendar.MONTH, totDays);
            paramDate = c.getTime();

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
            arrMonth[index] = monthFormat.format(paramDate);
            monthFormat = new SimpleDateFormat("yyyy");
            arrMonth[index] = arrMonth[index] + "-" + monthFormat.format(paramDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
