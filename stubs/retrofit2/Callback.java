// Stand-in for Retrofit (the surface com.g.is uses, with its obfuscated names); the HTTP work is done by OkHttp: the callback of an enqueued call.
package retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
