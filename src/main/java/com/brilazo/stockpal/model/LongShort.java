/*
 * Carries a position between screens as a Parcelable and matches a tb_long_short row field for
 * field. Values stay text: the test stores date as yyyy-MM-dd, and num and price as digits such as
 * "100" and "525". Code reading them as numbers must parse them first. The Parcel constructor and
 * writeToParcel have to agree on field order.
 */
package com.brilazo.stockpal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Long or short position whose fields, numeric ones included, are all held as Strings.
 */
public class LongShort implements Parcelable {
    /**
     * Holds long_short_id as text. It is null on a new object until the row is saved and read
     * back.
     */
    public String id;
    public String title;
    public String code;
    public String date;
    public String action;
    public String num;
    public String price;
    public String rate;

    /**
     * Leaves every field null.
     */
    public LongShort() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field means changing
     * both.
     */
    protected LongShort(Parcel in) {
        id = in.readString();
        title = in.readString();
        code = in.readString();
        date = in.readString();
        action = in.readString();
        num = in.readString();
        price = in.readString();
        rate = in.readString();
    }

    /**
     * Parcelable needs this to rebuild instances and allocate typed arrays.
     */
    public static final Creator<LongShort> CREATOR = new Creator<LongShort>() {
        @Override
        public LongShort createFromParcel(Parcel in) {
            return new LongShort(in);
        }

        @Override
        public LongShort[] newArray(int size) {
            return new LongShort[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public String toString() {
        // Null fields print as null inside the quotes.
        return "LongShort{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", code='" + code + '\'' +
                ", date='" + date + '\'' +
                ", action='" + action + '\'' +
                ", num='" + num + '\'' +
                ", price='" + price + '\'' +
                ", rate='" + rate + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the Parcel constructor, and a null written here reads back as null.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(code);
        parcel.writeString(date);
        parcel.writeString(action);
        parcel.writeString(num);
        parcel.writeString(price);
        parcel.writeString(rate);
    }
}
