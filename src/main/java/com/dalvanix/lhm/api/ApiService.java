/*
 * Declares the app's HTTP calls as a Retrofit service interface, where each abstract method stands
 * for one request and Retrofit generates the implementation from the verb, path, query,
 * path-segment and body annotations. Every call returns an RxJava Observable wrapping a response
 * envelope: BaseHttpRespData for most calls and NmsBaseHttpRespData for the message calls and the
 * statistics call. The request is only sent when that Observable is subscribed. Each method tags
 * its request with a urlname header whose value is app, config or nms, grouping the ums and bms
 * paths, the playboy config paths and the nms message paths. The methods share no state and the
 * interface imposes no call order. The config methods all post to one path template and differ
 * only in appId, key and the response type their JSON is parsed into.
 */
package com.dalvanix.lhm.api;

import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.lhm.bean.BranchBean;
import com.dalvanix.lhm.bean.NmsBaseHttpRespData;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.BankInfoRequest;
import com.dalvanix.lhm.bean.request.ConfigRequset;
import com.dalvanix.lhm.bean.request.DataStatisticsRequest;
import com.dalvanix.lhm.bean.request.KeyValueRequest;
import com.dalvanix.lhm.bean.request.LoginRequest;
import com.dalvanix.lhm.bean.request.OrderRequest;
import com.dalvanix.lhm.bean.request.TaoBaoRequset;
import com.dalvanix.lhm.bean.response.AdConfigResponse;
import com.dalvanix.lhm.bean.response.AddressResponse;
import com.dalvanix.lhm.bean.response.AppModeResponse;
import com.dalvanix.lhm.bean.response.ApplySuccessUserResponse;
import com.dalvanix.lhm.bean.response.ApplyTaskResponse;
import com.dalvanix.lhm.bean.response.BankCityResponse;
import com.dalvanix.lhm.bean.response.BankInfoResponse;
import com.dalvanix.lhm.bean.response.BannerResponse;
import com.dalvanix.lhm.bean.response.CashBalanceResponse;
import com.dalvanix.lhm.bean.response.CoinDetailResponse;
import com.dalvanix.lhm.bean.response.CoinWithdrawResponse;
import com.dalvanix.lhm.bean.response.ConfigResponse;
import com.dalvanix.lhm.bean.response.CouponResponse;
import com.dalvanix.lhm.bean.response.DoubleSignResponse;
import com.dalvanix.lhm.bean.response.EvaluaRequireResponse;
import com.dalvanix.lhm.bean.response.FreeTaskResponse;
import com.dalvanix.lhm.bean.response.GoodsDetailsResponse;
import com.dalvanix.lhm.bean.response.GoodsResponse;
import com.dalvanix.lhm.bean.response.HomeCardGoodsResponse;
import com.dalvanix.lhm.bean.response.HomeFunctionResponse;
import com.dalvanix.lhm.bean.response.InviteImageResponse;
import com.dalvanix.lhm.bean.response.LevelChangeResponse;
import com.dalvanix.lhm.bean.response.LevelsResponse;
import com.dalvanix.lhm.bean.response.MarketResponse;
import com.dalvanix.lhm.bean.response.MessageInfoResponse;
import com.dalvanix.lhm.bean.response.MessagesSummaryResponse;
import com.dalvanix.lhm.bean.response.MyFriendResponse;
import com.dalvanix.lhm.bean.response.MyTicketResponse;
import com.dalvanix.lhm.bean.response.NoticesResponse;
import com.dalvanix.lhm.bean.response.OrdersResponse;
import com.dalvanix.lhm.bean.response.PayResponse;
import com.dalvanix.lhm.bean.response.PurchaseCouponResponse;
import com.dalvanix.lhm.bean.response.SignResponse;
import com.dalvanix.lhm.bean.response.SignTaskInfoResponse;
import com.dalvanix.lhm.bean.response.UserDetailResponse;
import com.dalvanix.lhm.bean.response.VersionUpdateResponse;
import com.dalvanix.lhm.bean.response.ViewConfigResponse;
import com.dalvanix.lhm.config.RuleConfig;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Several method names are overloaded and each overload calls a different endpoint: orders,
 * couponOrderRequest, videoTaskRequest and freezeCouponRequest. Java chooses the overload from the
 * argument types at compile time. Changing a caller's arguments, for example passing two ints
 * instead of two Strings to freezeCouponRequest, therefore sends the request to a different path
 * and parses a different response type without any compile error.
 */
public interface ApiService {

    /**
     * 登录
     *
     * @param login
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/wechat_login")
    Observable<BaseHttpRespData<String>> wechatLoginRequest(@Body LoginRequest login);

    /**
     * 绑定邀请码
     *
     * @param param
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/bindCode")
    Observable<BaseHttpRespData<String>> bindCodeRequest(@Body Map<String, Object> param);

    /**
     * 保存友盟的用户token
     *
     * @param param
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v2/umengToken")
    Observable<BaseHttpRespData> saveUmengTokenRequest(@Body Map<String, Object> param);

    /**
     * 获取userInfo
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/info")
    Observable<BaseHttpRespData<UserInfoBean>> userInfoRequest();

    /**
     * 通过bankCode,返回分局列表
     *
     * @param bankCode
     * @param cityCode
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v2.0.0/BankDetails")
    Observable<BaseHttpRespData<List<BranchBean>>> branchRequest(@Query("bankCode") Long bankCode,
                                                                 @Query("cityCode") Long cityCode);

    /**
     * 返回银行列表
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v2.0.0/banks")
    Observable<BaseHttpRespData<List<BranchBean>>> banksRequest();

    //商品

    /**
     * 返回商品列表
     *
     * @param offset
     * @param limit
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v3/allGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> allGoodsRequest(@Query("offset") int offset,
                                                                      @Query("limit") int limit);

    /**
     * 获取广告主题配置信息
     *
     * @param appId
     * @param key
     * @param config
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<AdConfigResponse>> adConfigRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);

    /**
     * 配置
     *
     * @param appId
     * @param key
     * @param used
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<AppModeResponse>> appModeRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset used);

    /**
     * 获取banner配置
     *
     * @param appId
     * @param key
     * @param config
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<BannerResponse>> bannerRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);

    /**
     * 获取用户信息
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1.3.1/userDetail")
    Observable<BaseHttpRespData<UserDetailResponse>> userDetailRequest();


    /**
     * 获取获取金豆配置表
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/withdrawConfigs")
    Observable<BaseHttpRespData<List<CoinWithdrawResponse>>> withDrawConfigsRequest();

    /**
     * 按配置id提现
     *
     * @param id
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/withdraw/{id}")
    Observable<BaseHttpRespData> coinWithdrawRequest(@Path("id") Integer id);

    /**
     * 更新用户信息
     *
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1.3.1/userDetail")
    Observable<BaseHttpRespData<UserDetailResponse>> updateUserDetailRequest(@Body UserDetailResponse userDetail);

    /**
     * 获取支付宝和优惠券的配置文件
     * @param appId
     * @param key
     * @return
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<MarketResponse>> marketConfigRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset used);


    /**
     * 获取配置文件
     * @param appId
     * @param key
     * @return
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<ConfigResponse>> configRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset used);

    /**
     * 兑换优惠券
     */
    @Headers("urlname:app")
    @POST("/ums/v1.5.0/coupon")
    Observable<BaseHttpRespData<List<CouponResponse>>> receiveCouponRequest();


    /**
     * 返回我的支付宝充值记录
     * @param limit
     * @param offset
     * @return
     */
    @GET("/bms/v1/balances")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<CashBalanceResponse>>> balancesRequest(@Query("limit") Integer limit,
                                                                            @Query("offset") Integer offset);

    /**
     * 余额请求
     * @param params 请求参数
     * @return
     */
    @Headers("urlname:app")
    @POST("/bms/v1/balance")
    Observable<BaseHttpRespData<BankInfoResponse>> balanceRequest(@Body Map<String, Object> params);

    /**
     * 返回我的优惠券列表
     * @param type 使用状态 0:未使用 1:已使用 2:已过期 3:已冻结
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/coupons")
    Observable<BaseHttpRespData<List<MyTicketResponse>>> userCouponsRequest(@Query("type")Integer type);


    /**
     * 可用的优惠券 status
     * 0 未使用
     *
     * @param productId
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/couponsForProduct")
    Observable<BaseHttpRespData<List<MyTicketResponse>>> goodsCouponsRequest(@Query("productId") Integer productId);

    /**
     * 获取支付宝余额详情
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/bankInfo")
    Observable<BaseHttpRespData<BankInfoResponse>> bankInfoRequest();

    /**
     * 更新用户绑定银行详情
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1/bankInfo")
    Observable<BaseHttpRespData>updateBankInfoRequest(@Body BankInfoRequest body);

    /**
     * 更新用户绑定银行的银行卡号和开户人
     * @param params 请求参数
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/bankCode")
    Observable<BaseHttpRespData<String>> bindBankCodeRequest(@Body Map<String, Object> params);

    /**
     * 申请互助榜成功的用户信息列表
     * @param goodId
     * @return
     */
    @GET("/bms/v1.4.0/winners")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<ApplySuccessUserResponse>>> applySuccessUserRequest(@Query("goodId")String goodId);

    /**
     * 审核任务中的订单
     * @param order
     * @return
     */
    @Headers("urlname:app")
    @POST("/bms/v1/auditOrder")
    Observable<BaseHttpRespData<String>> auditOrder(@Body OrderRequest order);

    /**
     * @param limit
     * @param offset
     * @param category 状态码
     *                 空字符串，表示获取全部类型
     *                 UNPAID : 未付款
     *                 PAID 未发货
     *                 SHIPPED 已发货
     *                 RECEIPTED 已收货
     *                 RATED 已评价
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v2/orders")
    Observable<BaseHttpRespData<List<OrdersResponse>>> orders(@Query("offset") int offset, @Query("limit") int limit, @Query("category") String category);

    /**
     * @return 未处理的互助订单
     */
    @Headers("urlname:app")
    @GET("/bms/v3/pendingOrders")
    Observable<BaseHttpRespData<List<OrdersResponse>>> orders();

    /**
     * 取消订单
     *
     * @param orderId
     * @return
     */
    @Headers("urlname:app")
    @PUT("/bms/v1/order/{orderId}")
    Observable<BaseHttpRespData> cancelOrder(@Path("orderId") String orderId);

    /**
     * 删除订单
     *
     * @param orderId
     * @return
     */
    @Headers("urlname:app")
    @DELETE("/bms/v3/order")
    Observable<BaseHttpRespData> deleteOrderRequest(@Query("orderId") String orderId);

    /**
     * 下单
     *
     * @param order
     */
    @Headers("urlname:app")
    @POST("/bms/v2/order")
    Observable<BaseHttpRespData<String>> order(@Body OrderRequest order);

    /**
     * 订单地址
     *
     * @param addresse
     * @return
     */
    @Headers("urlname:app")
    @POST("/bms/v3/orderAddress")
    Observable<BaseHttpRespData> orderAddressRequest(@Body AddressResponse addresse);


    /**
     * 添加地址
     *
     * @param addresse
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v2/address")
    Observable<BaseHttpRespData<Long>> addAddress(@Body AddressResponse addresse);


    /**
     * 更新地址
     *
     * @param addresse
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v2/address")
    Observable<BaseHttpRespData> updateAddress(@Body AddressResponse addresse);

    /**
     * 地址列表
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v2/addresses")
    Observable<BaseHttpRespData<List<AddressResponse>>> getAddressRequest();

    /**
     * 通过代码换取首页的功能性图标列表
     *
     * @param appId
     * @param key
     * @return
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<HomeFunctionResponse>> homeFunctionRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);


    /**
     * 版本更新
     *
     * @param appId
     * @param key
     * @param config
     * @return
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<VersionUpdateResponse>> versionUpdateRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);

    /**
     * 获取签到列表
     * @return
     */
    @Headers("urlname:app")
    @GET("/ums/v1/signInfos")
    Observable<BaseHttpRespData<List<SignResponse>>> signInfosRequest();

    /**
     * 获取任务信息列表
     *
     * @param version
     * @return
     */
    @GET("/ums/v1/taskInfos")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<SignTaskInfoResponse>>> taskInfosRequest(@Query("version") String version);

    @Headers("urlname:app")
    @PUT("/ums/v1.5.0/loginTask")
    Observable<BaseHttpRespData> loginTaskRequest();

    /**
     * 签到
     *
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/sign")
    Observable<BaseHttpRespData> signRequest();

    /**
     * 获取分享标题和分享链接的配置
     *
     * @return
     */
    @Headers("urlname:config")
    @POST("/playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<InviteImageResponse>> inviteImageRequest(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);


    /**
     * 获取任务列表
     *
     * @return
     */
    @GET("/ums/v1.5.0/temporary")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<ApplyTaskResponse>> temporaryRequest();
    /**
     * 获取绑定手机上传参数
     *
     * @param phone
     * @param code
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1/phone_bind")
    Observable<BaseHttpRespData<String>> bindPhoneRequest(@Query("phone") String phone, @Query("code") String code);

    /**
     * 获取绑定微信上传参数
     *
     * @param code
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1/wechat_bind")
    Observable<BaseHttpRespData<String>> bindWechatRequest(@Query("code") String code);

    /**
     * 通过手机验证码登录
     *
     * @param login
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/phone_login")
    Observable<BaseHttpRespData<String>> phoneLoginRequest(@Body LoginRequest login);

    /**
     * 获取手机登录验证码
     *
     * @param params
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/loginCode")
    Observable<BaseHttpRespData<String>> loginCodeRequest(@Body Map<String, Object> params);

    /**
     * 添加临时信息
     *
     * @param key 1:只需要填写金额的任务
     *            2: 需要绑定支付宝的任务
     *            3:每日分享任务
     *            Integer
     *            4:每日签到任务
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1.5.0/temporary")
    Observable<BaseHttpRespData> addTemporaryRequest(@Query("key") String key);

    /**
     * 优惠券下单
     *
     * @param params 请求参数
     * @return
     */
    @Headers("urlname:app")
    @POST("/bms/v1.5.2/couponOrder")
    Observable<BaseHttpRespData<String>> couponOrderRequest(@Body OrderRequest params);

    /**
     * 获取优惠券列表
     *
     * @return
     */
    @GET("/ums/v2.0.0/purchaseCoupons")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<PurchaseCouponResponse>> purchaseCouponsRequest();


    /**
     * 获取省
     */
    @GET("/ums/v2.0.0/bankProvinces")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<BankCityResponse>>> provinceRequest();

    /**
     * 获取优惠券种类
     */
    @GET("/ums/v2.0.0/couponDetail")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<PurchaseCouponResponse.PurchaseCouponsBean>> couponDetailRequest(@Query("cpId") Integer cpId);


    /**
     * 获取已购买的优惠券
     */
    @GET("/ums/v2.0.0/purchasedCoupons")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<CouponResponse>>> purchasedCouponsRequest(@Query("orderNum") String orderNum);

    /**
     * 获取订单详情
     * @param orderId
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v2/orderDetail")
    Observable<BaseHttpRespData<OrdersResponse>> orderDetailRequest(@Query("orderId") String orderId);



    /**
     * 冻结优惠券
     *
     * @param cpId
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1.5.2/coupon")
    Observable<BaseHttpRespData<Boolean>> freezeCouponRequest(@Query("cpId") String cpId, @Query("orderId") String orderId);

    /**
     * Overload of the POST couponOrderRequest that takes an OrderRequest. Passing two Integers
     * selects this GET instead, which puts cpId and payType in the query string and parses the
     * result as a PayResponse. Retrofit leaves a null query value out of the URL, so a null
     * payType still sends the request, just without that parameter.
     */
    @GET("/ums/v2.0.0/couponOrder")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<PayResponse>> couponOrderRequest(@Query("cpId") Integer cpId, @Query("payType") Integer payType);

    /**
     * Parameterless GET whose payload is a boxed Integer. Callers must check for null before
     * unboxing it to an int, or a missing value throws a NullPointerException at the call site.
     */
    @GET("/ums/v1.4.0/newRewardStatus")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Integer>> newRewardStatusRequest();

    /**
     * The orderId value is placed into the {orderId} path segment. Retrofit throws an
     * IllegalArgumentException when it builds the request if a path value is null, so callers must
     * pass a non-null id. This is a GET that returns a String payload.
     */
    @GET("/bms/v1/delivery/{orderId}")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<String>> delivery(@Path("orderId") String orderId);

    /**
     * 取消深度浏览任务
     * @param orderId 互助订单orderId
     * @param link 深度浏览参数
     * @return true：表成功，false：表失败
     */
    @Headers("urlname:app")
    @PUT("/bms/v2.0.0/deepBrowse")
    Observable<BaseHttpRespData<Boolean>> deepLinkRequest(@Query("orderId") String orderId, @Query("link") String link);

    /**
     * 订单中回传商品的链接
     * @param orderId 互助订单orderId
     * @param link 商品参数
     * @return true：表成功，false：表失败
     */
    @Headers("urlname:app")
    @PUT("/bms/v1.4.0/link")
    Observable<BaseHttpRespData<Boolean>> linkRequest(@Query("orderId") String orderId,@Query("linkId")String goodId, @Query("link") String link);

    /**
     * 回传参考链接
     * @param linkId
     * @param goodId
     * @return true：表成功，false：表失败
     */
    @Headers("urlname:app")
    @GET("/bms/v1/link")
    Observable<BaseHttpRespData<Boolean>> link(@Query("linkId") String linkId, @Query("goodId") String goodId);

    /**
     * 回传订单返回链接
     * @param orderId
     * @param goodId
     * @return
     */
    @Headers("urlname:app")
    @PUT("/bms/v1.4.0/shopAround")
    Observable<BaseHttpRespData<Boolean>> shopAroundRequest(@Query("orderId") String orderId,@Query("linkId")String goodId, @Query("link") String link);

    /**
     * 分享任务
     *
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1.5.0/shareTask")
    Observable<BaseHttpRespData> shareTaskRequest();

    /**
     * Reads the key-value record into a KeyValueRequest, which is the same type that
     * updateKeyValueRequest posts back to this path. A caller can fetch the object, change fields
     * and resend it without converting between types.
     */
    @GET("/ums/v1.3.1/keyValue")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<KeyValueRequest>> getKeyValueRequest();

    /**
     * POST to the same path the GET above reads. The whole KeyValueRequest is serialized as the
     * body by the configured converter, and the raw envelope gives callers no typed result.
     */
    @POST("/ums/v1.3.1/keyValue")
    @Headers("urlname:app")
    Observable<BaseHttpRespData> updateKeyValueRequest(@Body KeyValueRequest key);

    /**
     * 邀请任务
     *
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1/invite")
    Observable<BaseHttpRespData> inviteTaskRequest();

    /**
     * 通过邀请码邀请用户
     *
     * @param code
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/invite-user/{code}")
    Observable<BaseHttpRespData> inviteUserRequest(@Path("code") String code);


    /**
     * 好友邀请管理
     *
     * @return
     */
    @GET("/ums/v1.5.0/invitees")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<MyFriendResponse>>> invitesRequest(@Query("offset") int offset, @Query("limit") int limit);
    /**
     * Takes no arguments, so the only request data this declaration sets is the urlname header.
     * Like loginTaskRequest, the PUT goes out with an empty body and returns the raw envelope.
     */
    @PUT("/ums/v1/mark")
    @Headers("urlname:app")
    Observable<BaseHttpRespData> markTaskRequest();

    /**
     * The body is a free-form Map, so the key names and value types come entirely from callers,
     * and a misspelled key is not caught at compile time. The Boolean payload is boxed and must be
     * null-checked before it is used as a primitive.
     */
    @PUT("/bms/v2.0.0/ask")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> orderAskRequest(@Body Map<String,Object> param);

    /**
     * 上送设备信息
     *
     * @param params
     */
    @Headers("urlname:app")
    @POST("/ums/v1/deviceInfo")
    Observable<BaseHttpRespData> deviceInfoRequest(@Body String params);

    /**
     * Has the same Map-body PUT shape as orderAskRequest but uses a different path. Callers
     * assemble the keys, and the server's Boolean reply arrives boxed in the envelope.
     */
    @PUT("/bms/v1.5.0/orderEvaluateTask")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> orderEvaluateTaskRequest(@Body Map<String,Object> param);

    /**
     * 获取邀请好友图片
     * @param orderId
     * @return
     */
    @GET("/ums/v1/orderInvitePics/{orderId}")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<String>>> orderInvitePics(@Path("orderId") String orderId);

    /**
     * Uses PATCH on the nms message path, with the message id in the {id} segment and the changed
     * fields in the Map body. The nms group answers with NmsBaseHttpRespData, which is used raw
     * here, so callers get no typed payload back.
     */
    @PATCH("/nms/v1/messages/{id}")
    @Headers("urlname:nms")
    Observable<NmsBaseHttpRespData> messagesReadRequest(@Path("id") String id, @Body Map<String,Object> params);

    /**
     * Posts a single Map to messages/batch, so several messages can be handled in one request. The
     * map's keys are chosen by the caller, and the raw nms envelope is returned.
     */
    @POST("/nms/v1/messages/batch")
    @Headers("urlname:nms")
    Observable<NmsBaseHttpRespData> messagesBatchRequest(@Body Map<String,Object> params);

    /**
     * @param limit 获取信息的条数
     * @param offset 偏移
     * @return
     */
    @GET("/nms/v1/messages")
    @Headers("urlname:nms")
    Observable<NmsBaseHttpRespData<MessageInfoResponse>> messageRequest(@Query("limit") Integer limit,@Query("offset") Integer offset);

    /**
     * Parameterless GET that returns the nms envelope typed with MessagesSummaryResponse. Code
     * that handles BaseHttpRespData replies from the app group needs a separate path for this
     * envelope type.
     */
    @GET("/nms/v1/messages/summary")
    @Headers("urlname:nms")
    Observable<NmsBaseHttpRespData<MessagesSummaryResponse>> messagesSummary();

    /**
     * PUT whose body is a TaoBaoRequset serialized by the converter. The result is the raw
     * envelope, so success can only be read from the envelope fields.
     */
    @PUT("/ums/v1/taobao_bind")
    @Headers("urlname:app")
    Observable<BaseHttpRespData> taobao_bind(@Body TaoBaoRequset params);

    /**
     * The orderId is sent as a query parameter rather than a path segment. Retrofit omits the
     * parameter when it is null, but the request is still sent. The payload is a list of
     * FreeTaskResponse.
     */
    @GET("/bms/v1.4.0/orderTasks")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<FreeTaskResponse>>> orderTaskRequest(@Query("orderId")String orderId);

    /**
     * The value fills the {goodId} path segment, so it must not be null. The PUT carries an empty
     * body, and the payload is a boxed Integer that callers must null-check before unboxing.
     */
    @PUT("/bms/v1.4.0/orderTask/{goodId}")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Integer>> orderTaskFinishRequest(@Path("goodId")String goodId);

    /**
     * GET with no arguments that returns a String payload in the app envelope.
     */
    @GET("/bms/v1.4.0/freeOrder")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<String>> freeOrderRequest();

    /**
     * The type value goes into the query string and is dropped when null. The endpoint returns a
     * list of NoticesResponse.
     */
    @GET("/ums/v1/notices")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<NoticesResponse>>> notices(@Query("type") String type);


    /**
     * Bodiless PUT keyed only by the {goodId} path segment, which must be non-null. The raw
     * envelope carries no typed payload.
     */
    @Headers("urlname:app")
    @PUT("/bms/v1/task/{goodId}")
    Observable<BaseHttpRespData> task(@Path("goodId") String goodId);

    /**
     * Unlike cancelOrder, which puts orderId in the path, this PUT sends orderId as a query
     * parameter. A null orderId therefore produces a request without the parameter instead of an
     * exception.
     */
    @Headers("urlname:app")
    @PUT("/bms/v2/orderShare")
    Observable<BaseHttpRespData> orderShareRequest(@Query("orderId") String orderId);

    /**
     * Bodiless PUT whose only input is the {goodId} path segment. The value must be non-null for
     * Retrofit to build the URL.
     */
    @Headers("urlname:app")
    @PUT("/bms/v1/goodView/{goodId}")
    Observable<BaseHttpRespData> goodView(@Path("goodId") String goodId);

    /**
     * Paged list call. Both offset and limit are primitive ints, so they are always present:
     * offset 20 and limit 10 become ?offset=20&limit=10. The v2 path of the same list is reached
     * through newGoods further down.
     */
    @GET("/bms/v3/newGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> newGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Uses the same offset/limit paging as newGoodsRequest against the freeGoods path. Because the
     * values are primitives, a zero is sent as 0 rather than left out.
     */
    @GET("/bms/v3/freeGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> freeGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * The id fills the {id} path segment of the detail path and must be non-null. The payload is a
     * single GoodsDetailsResponse rather than a list.
     */
    @GET("/bms/v1/goodDetail/{id}")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<GoodsDetailsResponse>> goodDetail(@Path("id") String id);

    /**
     * The Java parameter is named goodId, but it binds to the {id} placeholder through the
     * annotation value. The Java parameter can be renamed freely, but the string "id" must keep
     * matching the path template. The payload is a boxed Integer.
     */
    @GET("/bms/v1.5.2/goodAmount/{id}")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Integer>> goodAmountRequest(@Path("id") String goodId);

    /**
     * PUT with both userOrderSn and goodId in the query string and an empty body. Either value is
     * omitted when null. It has the same shape as userOrderSn but targets the v2.1.0 FreeOrderSn
     * path.
     */
    @PUT("/bms/v2.1.0/FreeOrderSn")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> freeOrderSn(@Query("userOrderSn") String userOrderSn, @Query("goodId") String goodId);

    /**
     * Takes the same two query parameters as freeOrderSn but posts to the v1 userOrderSn path.
     * Callers pick the endpoint by method name, since the signatures are identical.
     */
    @PUT("/bms/v1/userOrderSn")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> userOrderSn(@Query("userOrderSn") String userOrderSn, @Query("goodId") String goodId);

    /**
     * Overload of the parameterless videoTaskRequest. Passing a String selects this bms PUT, which
     * carries orderId in the query string. Calling with no argument selects the ums video path
     * instead.
     */
    @PUT("/bms/v1.4.0/video")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> videoTaskRequest(@Query("orderId") String orderId);

    /**
     * Tagged with the app urlname header but parsed into the raw NmsBaseHttpRespData envelope
     * rather than BaseHttpRespData. The DataStatisticsRequest is serialized as the POST body.
     */
    @Headers("urlname:app")
    @POST("/ums/v1/dataStatistics")
    Observable<NmsBaseHttpRespData> dataStatisticsRequest(@Body DataStatisticsRequest body);

    /**
     * 视频任务
     *
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/videoOrder")
    Observable<BaseHttpRespData> videoOrderRequest();

    /**
     * 视频任务
     *
     * @return
     */
    @Headers("urlname:app")
    @PUT("/ums/v1/video")
    Observable<BaseHttpRespData> videoTaskRequest();

    /**
     * POST that carries only query parameters, type and code, and an empty body. A null Integer
     * type or a null code is dropped from the URL rather than sent empty.
     */
    @Headers("urlname:app")
    @POST("/ums/v1/taskRecordReward")
    Observable<BaseHttpRespData> taskRecordRewardRequest(@Query("type") Integer type, @Query("code") String code);


    /**
     * Has the same paging parameters as newGoodsRequest but calls the v2 newGoods path. Both
     * versions exist side by side, and only the method name decides which one a caller hits.
     */
    @GET("/bms/v2/newGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> newGoods(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Parameterless GET that returns the full list of LevelsResponse in one envelope, with no
     * paging.
     */
    @GET("/ums/v1.5.0/levels")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<LevelsResponse>>> levelsRequest();

    /**
     * Parameterless GET whose payload is a single LevelChangeResponse object rather than a list.
     */
    @GET("/ums/v1.5.0/levelChange")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<LevelChangeResponse>> levelChangeRequest();

    /**
     * 消息红点
     *
     * @return
     */
    @GET("/ums/v3/redPoint")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<Boolean>> taskRedpointRequest();


    /**
     * This method reads /bms/v1.5.0/evaluateOrders. The no-argument orders() overload is the one
     * that reads the v3 pendingOrders path, so both return List<OrdersResponse> from different
     * endpoints.
     */
    @GET("/bms/v1.5.0/evaluateOrders")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<OrdersResponse>>> pendingOrders();

    /**
     * Paged with primitive offset and limit, like the other goods lists. Both values are always
     * sent, so a first page is requested with offset 0.
     */
    @GET("/bms/v1.5.0/vipGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> vipGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * The orderId goes in the query string and is dropped if null. The payload is a single
     * EvaluaRequireResponse, unlike the v1.4.0 orderTasks path, which returns a list of
     * FreeTaskResponse.
     */
    @GET("/bms/v1.5.0/orderTask")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<EvaluaRequireResponse>> evaluaTaskRequest(@Query("orderId") String orderId);

    /**
     * Takes no paging parameters, so the server returns whatever list it chooses in a single
     * envelope.
     */
    @GET("/bms/v1/recommendGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> recommendGoods();


    /**
     * 双签
     *
     * @return
     */
    @Headers("urlname:app")
    @POST("/ums/v1/doubleSign")
    Observable<BaseHttpRespData<DoubleSignResponse>> doubleSignRequest(@Body Map<String, Object> params);

    /**
     * 限时免费商品
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v2.0.0/infallibleGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> limitGoodsRequest();

    /**
     * 返利任务商品
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v3/superGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> rebateGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);


    /**
     * Uses the same offset/limit paging as the other v1.5.0 home goods lists, and the parameters
     * are appended in declaration order. It returns a list of GoodsResponse.
     */
    @Headers("urlname:app")
    @GET("/bms/v1.5.0/crazyGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> homeCrazyGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * 低价购
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v1.5.0/lowPriceGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> homeLowPriceGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * 特价
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v1.5.0/preGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> homePreGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * 所有商品
     *
     * @return
     */
    @Headers("urlname:app")
    @GET("/bms/v1.5.0/allGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> homeAllGoodsRequest(@Query("offset") int offset, @Query("limit") int limit);


    /**
     * Overload of freezeCouponRequest. Calling it with two ints selects this GET of the v1.5.0
     * infallibleGoods list with offset and limit in the query string. Calling it with two Strings
     * selects the PUT on the ums coupon path, which returns a Boolean.
     */
    @Headers("urlname:app")
    @GET("/bms/v1.5.0/infallibleGoods")
    Observable<BaseHttpRespData<List<GoodsResponse>>> freezeCouponRequest(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * 获取页面配置信息
     *
     * @param appId
     * @param key
     * @return
     */
    @POST("/playboy/config/{appId}/{key}")
    @Headers("urlname:config")
    Observable<BaseHttpRespData<ViewConfigResponse>> viewConfig(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);

    /**
     * 获取获取规则配置表
     *
     * @param appId
     * @param key
     * @return
     */
    @Headers("urlname:config")
    @POST("playboy/config/{appId}/{key}")
    Observable<BaseHttpRespData<RuleConfig>> ruleConfig(@Path("appId") Integer appId, @Path("key") String key, @Body ConfigRequset config);

    /**
     * 获取上传token
     *
     * @return
     */
    @GET("/ums/v1.5.0/uptoken")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<String>> upTokenRequest();

    /**
     * 金豆明细; type 1 as CoinDetailActivity sends it
     */
    @GET("/ums/v1/coinRecords")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<CoinDetailResponse>>> coinRecordsRequest(@Query("type") int type, @Query("limit") int limit,
                                                                              @Query("offset") int offset);

    /**
     * 好货列表; a null type is left out of the query
     */
    @GET("/bms/v1.5.0/goodGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> goodGoods(@Query("offset") int offset, @Query("limit") int limit,
                                                                @Query("type") String type);

    /**
     * 首页商品列表, one endpoint for every tab type
     */
    @GET("/bms/v1.5.0/indexGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<GoodsResponse>>> indexGoods(@Query("offset") int offset, @Query("limit") int limit,
                                                                 @Query("type") String type);

    /**
     * 首页卡片商品; ids is the comma-joined card goods ids
     */
    @GET("/bms/v1.5.0/cardGoods")
    @Headers("urlname:app")
    Observable<BaseHttpRespData<List<HomeCardGoodsResponse>>> homeCardGoodsRequest(@Query("ids") String ids);

}
