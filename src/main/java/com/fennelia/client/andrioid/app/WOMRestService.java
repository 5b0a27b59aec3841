package com.fennelia.client.andrioid.app;

import com.fennelia.client.andrioid.model.ConnectWithSnsResponse;
import com.fennelia.client.andrioid.model.ForgotPasswordResponse;
import com.fennelia.client.andrioid.model.LogInResponse;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.model.UserSnsConfig;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The WOM server's account calls, relative to wom_rest_base_url. Errors come back as non-2xx
 * replies whose JSON body holds errorMessage (and errorCode for postForgotPassword).
 */
public interface WOMRestService {

	@POST("users")
	Call<UserResponse> postSignUp(@Body Map<String, Object> body);

	@POST("users/login")
	Call<LogInResponse> postLogIn(@Body Map<String, Object> body);

	/**
	 * Needs the Authorization header; postSignUp, postLogIn, postConnectWithSns and
	 * postForgotPassword are sent without one.
	 */
	@POST("users/me")
	Call<UserResponse> postUser(@Header("Authorization") String authorization, @Body Map<String, Object> body);

	/**
	 * snsName fills the path segment, e.g. "facebook" gives users/sns/facebook. The reply's status
	 * decides what happens next.
	 */
	@POST("users/sns/{snsName}")
	Call<ConnectWithSnsResponse> postConnectWithSns(@Path("snsName") String snsName, @Body Map<String, Object> body);

	/**
	 * Takes the same header as postUser and answers with the linked network's config.
	 */
	@POST("users/me/sns/{snsName}")
	Call<UserSnsConfig> postIntegrateWithSns(@Header("Authorization") String authorization,
			@Path("snsName") String snsName, @Body Map<String, Object> body);

	@POST("users/password/forgot")
	Call<ForgotPasswordResponse> postForgotPassword(@Body Map<String, Object> body);
}
