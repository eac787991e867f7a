/*
 * Describes a plan (name, duration, four benefit texts, price, discounted price, status flag and
 * creation time) and lets it pass between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.android.audiobook.apiclasses;

import android.os.Parcel;
import android.os.Parcelable;

public class PlansModelClass implements Parcelable {
    private String id;

    private String planName;

    private int duration;

    private String benifit1;

    private String benifit2;

    private String benifit3;

    private String benifit4;

    private int price;

    private int discountedPrice;

    private boolean status;

    private long createdAt;

    /**
     * Takes the eleven values in the same order they are parcelled; price and discountedPrice are
     * both ints, so passing them swapped compiles without error and stores each in the other's
     * field.
     */
    public PlansModelClass(String id, String planName, int duration, String benifit1, String benifit2, String benifit3, String benifit4, int price, int discountedPrice, boolean status, long createdAt) {
        this.id = id;
        this.planName = planName;
        this.duration = duration;
        this.benifit1 = benifit1;
        this.benifit2 = benifit2;
        this.benifit3 = benifit3;
        this.benifit4 = benifit4;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.status = status;
        this.createdAt = createdAt;
    }

    /**
     * Values are read by position, so this sequence must match writeToParcel exactly; a read out
     * of order shifts every later value, and swapping price and duration here would silently
     * exchange them.
     */
    protected PlansModelClass(Parcel in) {
        id = in.readString();
        planName = in.readString();
        duration = in.readInt();
        benifit1 = in.readString();
        benifit2 = in.readString();
        benifit3 = in.readString();
        benifit4 = in.readString();
        price = in.readInt();
        discountedPrice = in.readInt();
        // A boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        status = in.readByte() != 0;
        createdAt = in.readLong();
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position,
     * or every later field is read wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(planName);
        dest.writeInt(duration);
        dest.writeString(benifit1);
        dest.writeString(benifit2);
        dest.writeString(benifit3);
        dest.writeString(benifit4);
        dest.writeInt(price);
        dest.writeInt(discountedPrice);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(createdAt);
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag this
     * method reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static, final and named CREATOR; createFromParcel calls the Parcel constructor, and newArray
     * returns an array of the given size with null elements.
     */
    public static final Creator<PlansModelClass> CREATOR = new Creator<PlansModelClass>() {
        @Override
        public PlansModelClass createFromParcel(Parcel in) {
            return new PlansModelClass(in);
        }

        @Override
        public PlansModelClass[] newArray(int size) {
            return new PlansModelClass[size];
        }
    };

    public String getBenifit1() {
        return benifit1;
    }

    public String getBenifit2() {
        return benifit2;
    }

    public String getBenifit3() {
        return benifit3;
    }

    public String getBenifit4() {
        return benifit4;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getDiscountedPrice() {
        return discountedPrice;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getPlanName() {
        return planName;
    }

    public int getPrice() {
        return price;
    }

    public boolean isStatus() {
        return status;
    }

    public void setBenifit1(String benifit1) {
        this.benifit1 = benifit1;
    }

    public void setBenifit2(String benifit2) {
        this.benifit2 = benifit2;
    }

    public void setBenifit3(String benifit3) {
        this.benifit3 = benifit3;
    }

    public void setBenifit4(String benifit4) {
        this.benifit4 = benifit4;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDiscountedPrice(int discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
