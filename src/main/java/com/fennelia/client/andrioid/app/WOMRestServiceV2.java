package com.fennelia.client.andrioid.app;

import com.fennelia.client.andrioid.ResetPasswordUsingPinResponse;
import com.fennelia.client.andrioid.model.ChangePasswordResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The WOM server's second API version: password reset by SMS PIN, with the app's own id and secret
 * in the path of the PIN request.
 */
public interface WOMRestServiceV2 {

	/**
	 * appId and appSecret become path segments, so Retrofit URL-encodes them. The body carries the
	 * remaining fields.
	 */
	@POST("v2/password/pin/{appId}/{appSecret}")
	Call<ResetPasswordUsingPinResponse> postResetPasswordUsingPin(@Path("appId") String appId,
			@Path("appSecret") String appSecret, @Body Map<String, Object> body);

	/**
	 * No Authorization header is sent here.
	 */
	@POST("v2/password/reset")
	Call<ChangePasswordResponse> postChangePassword(@Body Map<String, Object> body);
}
