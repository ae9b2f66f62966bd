/*
 * Builds a Retrofit proxy for the service interface given at construction. build relaxes
 * StrictMode on the calling thread and takes the shared builder from NRJOkHttpClient. It then sets
 * up Gson with a date pattern and custom deserializers for six model types, and creates Retrofit
 * on the first call only. Later calls on the same ServiceBuilder reuse that Retrofit, so the
 * serverUrl from the first call stays in effect. create is a static shorthand for the constructor.
 */
package fr.synonia.nrj.rest;

import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.synonia.nrj.deserializers.AppInfosDeserializer;
import fr.synonia.nrj.deserializers.AppsDeserializer;
import fr.synonia.nrj.deserializers.FrequenciesDeserializer;
import fr.synonia.nrj.deserializers.FrequencyDeserializer;
import fr.synonia.nrj.deserializers.GenreDeserializer;
import fr.synonia.nrj.deserializers.MetadatasDeserializer;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.Playlist;

import javax.annotation.Nonnull;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceBuilder<S> {

    private final Class<S> serviceClass;
    /**
     * Null until the first build; after that it fixes the base URL and client for this
     * ServiceBuilder.
     */
    Retrofit retrofit;
    private OkHttpClient.Builder clientBuilder;

    public ServiceBuilder(Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public static <S> ServiceBuilder<S> create(Class<S> serviceClass) {
        return new ServiceBuilder<S>(serviceClass);
    }

    public S build(@Nonnull String serverUrl) {
        // Allow network calls on the current thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll affects only the thread calling build, letting synchronous calls made there
        // pass StrictMode's network-on-main-thread check.
        StrictMode.setThreadPolicy(policy);

        clientBuilder = NRJOkHttpClient.getInstance().getOkHttpClient();


        // The pattern expects milliseconds and a literal Z. Gson is rebuilt on every call but only
        // used when Retrofit is still null.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .registerTypeAdapter(Frequency.class, new FrequencyDeserializer())
                .registerTypeAdapter(Frequencies.class, new FrequenciesDeserializer())
                .registerTypeAdapter(App.class, new AppsDeserializer())
                .registerTypeAdapter(AppInfos.class, new AppInfosDeserializer())
                .registerTypeAdapter(Genre.class, new GenreDeserializer())
                .registerTypeAdapter(Playlist.class,new MetadatasDeserializer())
                .create();

        if (retrofit == null)
            retrofit = new Retrofit.Builder()
                    .baseUrl(serverUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(clientBuilder.build())
                    .build();
        return retrofit.create(serviceClass);
    }



}
