/*
 * One day of daily data. The test compares getDate with yyMMdd day numbers such as 240115, and
 * parses getClosePrice as a double for chart points. Only date and close have getters here; the
 * open, high, low and volume values are set and kept but not read back through this class.
 */
package com.brilazo.stockpal.model;

/**
 * One day of daily data. Every value is kept as the text it was parsed from.
 */
public class DetailStock {
    private String date;
    private String closePrice;
    private String openPrice;
    private String highPrice;
    private String lowPrice;
    private String volume;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public void setHighPrice(String highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
