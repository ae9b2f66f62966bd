/*
 * Holds an account's status, uid and two newsletter opt-in flags, and can be passed through a
 * Parcel. Only status carries @Expose, so a Gson set to honor @Expose maps just that field and
 * leaves uid and the flags at their defaults.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class UserAccount implements Parcelable {
    @Expose
    private int status;
    private String uid;
    private boolean nrj_newsletter;
    private boolean partners_newsletter;

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public boolean isNrj_newsletter() {
        return nrj_newsletter;
    }

    public boolean isPartners_newsletter() {
        return partners_newsletter;
    }

    public void setNrj_newsletter(boolean nrj_newsletter) {
        this.nrj_newsletter = nrj_newsletter;
    }

    public void setPartners_newsletter(boolean partners_newsletter) {
        this.partners_newsletter = partners_newsletter;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel in) {
            return new UserAccount(in);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };

    /**
     * This is the only constructor and it is protected, so outside code gets instances through
     * CREATOR. It reads in writeToParcel's order and treats each flag as true only when its byte
     * equals 1.
     */
    protected UserAccount(Parcel in) {
        status = in.readInt();
        uid = in.readString();
        nrj_newsletter = in.readByte() == 1;
        partners_newsletter = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(uid);
        // Each boolean travels as a single byte, 1 or 0, because this code writes it through
        // writeByte.
        dest.writeByte((byte)(nrj_newsletter ? 1 : 0));
        dest.writeByte((byte)(partners_newsletter ? 1 : 0));
    }
}
