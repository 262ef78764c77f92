/*
 * Parcelable record for one trade entry: its id, the id it belongs to, the date, the action, the
 * quantity, the price, the rate and the total. All fields are strings and are written to a Parcel
 * and read back in one fixed order. CREATOR rebuilds instances from a Parcel, so entries can be
 * passed in Bundles and Intents.
 */
package com.brilazo.stockpal.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BuySell implements Parcelable {

    public String id;
    public String lsId;
    public String date;
    public String action;
    public String num;
    public String price;
    public String rate;
    public String total;

    public BuySell() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or the values shift into the wrong fields.
     */
    protected BuySell(Parcel in) {
        id = in.readString();
        lsId = in.readString();
        date = in.readString();
        action = in.readString();
        num = in.readString();
        price = in.readString();
        rate = in.readString();
        total = in.readString();
    }

    /**
     * Parcelable requires this static field, and the framework uses it to rebuild single entries
     * and arrays.
     */
    public static final Creator<BuySell> CREATOR = new Creator<BuySell>() {
        public BuySell createFromParcel(Parcel in) {
            return new BuySell(in);
        }

        public BuySell[] newArray(int size) {
            return new BuySell[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LongShort{" +
                "id='" + id + '\'' +
                ", lsID='" + lsId + '\'' +
                ", date='" + date + '\'' +
                ", action='" + action + '\'' +
                ", num='" + num + '\'' +
                ", price='" + price + '\'' +
                ", rate='" + rate + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    /**
     * The order of writes must match the constructor's reads. writeString accepts null, so fields
     * that were never set come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(lsId);
        parcel.writeString(date);
        parcel.writeString(action);
        parcel.writeString(num);
        parcel.writeString(price);
        parcel.writeString(rate);
        parcel.writeString(total);
    }
}
