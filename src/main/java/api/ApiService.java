/*
 * Declares the backend endpoints as Retrofit calls: looking up a user by phone or by email,
 * listing a user's orders, and creating or cancelling an order. Each relative path resolves
 * against the base URL of the Retrofit client that creates the implementation.
 */
package api;

import app.dto.ApiEnvelope;
import app.dto.ApiListResponse;
import app.dto.Order;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend calls that the app makes through Retrofit.
 */
public interface ApiService {

    @GET("getUserByPhone")
    Call<ApiEnvelope> getByPhone(@Query("phone") String phone);

    @GET("getUserByEmail")
    Call<ApiEnvelope> getByEmail(@Query("email") String email);

    @GET("getUserOrders")
    Call<ApiListResponse> getUserOrders(@Query("user_id") int userId);

    /**
     * The order object becomes the request body through the converter installed on the Retrofit
     * client.
     */
    @POST("createOrder")
    Call<Order> createOrder(@Body Order order);

    @FormUrlEncoded
    @POST("cancelOrder")
    Call<Order> cancelOrder(@Field("order_id") int orderId, @Field("user_id") int userId,
                            @Field("ord_no") String orderNumber);
}
