/*
 * Plain holder with no behaviour; id holds remind_id and stockId a stock's id, both as text.
 */
package com.brilazo.stockpal.model;

/**
 * Price reminder of one stock, one row of tb_remind, with every field held as a String.
 */
public class Remind {
    public String id;
    public String stockId;
    public String symbol;
    public String mode;
    public String addTime;
    public String clock;
    public String beginTime;
    public String endTime;
    public String value;
}
