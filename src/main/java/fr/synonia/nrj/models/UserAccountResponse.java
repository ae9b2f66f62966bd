/*
 * Pairs a token string with a nested UserAccount, both mapped by Gson through @Expose and carried
 * between components as a Parcelable.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class UserAccountResponse implements Parcelable {
    @Expose
    private UserAccount account;
    @Expose
    private String token;

    public UserAccount getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static final Parcelable.Creator<UserAccountResponse> CREATOR = new Parcelable.Creator<UserAccountResponse>() {
        @Override
        public UserAccountResponse createFromParcel(Parcel in) {
            return new UserAccountResponse(in);
        }

        @Override
        public UserAccountResponse[] newArray(int size) {
            return new UserAccountResponse[size];
        }
    };

    /**
     * Reads back the token, then the account. writeToParcel writes them in that order, so the two
     * methods have to change together.
     */
    protected UserAccountResponse(Parcel in) {
        token = in.readString();
        account = in.readParcelable(UserAccount.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // writeParcelable also records the account's class name, which is why the reader passes
        // UserAccount's class loader; a null account is written as a null marker and read back as
        // null.
        dest.writeParcelable(account, flags);
    }
}
