/*
 * Parcelable model of a tracked stock: ids, sort id, type, code, names, price, price rate and time
 * added. Every field is a string, so numeric values such as price are kept as text and parsed
 * elsewhere if needed. writeToParcel and the Parcel constructor handle the ten fields in one
 * matching order, and CREATOR rebuilds instances from a Parcel so they can be passed in Bundles
 * and Intents.
 */
package com.brilazo.stockpal.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Stock implements Parcelable {
    public String id;
    public String userId;
    public String sortId;
    public String type;
    public String stockCode;
    public String stockName;
    public String stockEnName;
    public String price;
    public String priceRate;
    public String addTime;

    public Stock() {
    }

    /**
     * The fields are read in exactly the order that writeToParcel writes them. Any change to one
     * method must be made in the other too, or values land in the wrong fields.
     */
    protected Stock(Parcel in) {
        id = in.readString();
        userId = in.readString();
        sortId = in.readString();
        type = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        stockEnName = in.readString();
        price = in.readString();
        priceRate = in.readString();
        addTime = in.readString();
    }

    /**
     * Parcelable requires this static field, and the framework uses it to rebuild single instances
     * and arrays.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * In this output, id and userId are not quoted and the other fields are in single quotes.
     */
    @Override
    public String toString() {
        return "Stock{" +
                "id=" + id +
                ", UserId=" + userId +
                ", sortId='" + sortId + '\'' +
                ", type='" + type + '\'' +
                ", stockCode='" + stockCode + '\'' +
                ", stockName='" + stockName + '\'' +
                ", stockEnName='" + stockEnName + '\'' +
                ", price='" + price + '\'' +
                ", pricerat='" + priceRate + '\'' +
                ", addtime='" + addTime + '\'' +
                '}';
    }

    /**
     * The order of writes, from id to addTime, must match the reading constructor. Null fields
     * survive because writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(userId);
        parcel.writeString(sortId);
        parcel.writeString(type);
        parcel.writeString(stockCode);
        parcel.writeString(stockName);
        parcel.writeString(stockEnName);
        parcel.writeString(price);
        parcel.writeString(priceRate);
        parcel.writeString(addTime);
    }
}
