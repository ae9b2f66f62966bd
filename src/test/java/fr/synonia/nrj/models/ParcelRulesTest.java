/*
 * Checks that two models survive a trip through an Android Parcel. Each is written with
 * writeToParcel, the parcel is rewound and its CREATOR builds a copy, whose getters are compared
 * with the values that went in. The account response is first read by Gson from JSON, so its
 * nested account object makes the trip as well.
 */
package fr.synonia.nrj.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Models handed on in a bundle come back whole. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class ParcelRulesTest {

    private static <T> T throughParcel(Parcelable sent, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end of the data, so without this rewind
        // createFromParcel would start reading past everything written.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void aGeoRadioAndAnAccountResponseKeepAllTheirFields() {
        GeoWebRadios geo = new GeoWebRadios();
        geo.setId(7);
        geo.setRegion("Lyon");
        geo.setName("Nostalgie Lyon");
        geo.setLogo("logo-lyon.png");
        GeoWebRadios geoBack = throughParcel(geo, GeoWebRadios.CREATOR);
        assertEquals(7, geoBack.getId());
        assertEquals("Lyon", geoBack.getRegion());
        assertEquals("Nostalgie Lyon", geoBack.getName());
        assertEquals("logo-lyon.png", geoBack.getLogo());

        // as the account API's answer is read
        UserAccountResponse response = new Gson().fromJson("{\"token\": \"jeton\", \"account\": {\"status\": 1, \"uid\": \"u-42\"}}",
                UserAccountResponse.class);
        // The account comes back only if the response writes and reads its nested object, so uid
        // and status check that inner step.
        UserAccountResponse responseBack = throughParcel(response, UserAccountResponse.CREATOR);
        assertEquals("jeton", responseBack.getToken());
        assertEquals("u-42", responseBack.getAccount().getUid());
        assertEquals(1, responseBack.getAccount().getStatus());
    }
}
