/*
 * Declares the app's backend API as a Retrofit interface and hands out one shared proxy of it.
 * getApiService builds that proxy lazily from the server_url string resource. Gson turns each JSON
 * answer into the method's return type, and the RxJava adapter wraps each call in an Observable,
 * so a request goes out only when the caller subscribes. Most calls identify the user by the
 * user_id and user_token of a UserInfo, the type that LoginRsp, RegistRsp, ForgotRsp and
 * UserInfoRsp carry. Ids from the list calls, such as branch_id and class_id, are then sent back
 * in later calls.
 */
package com.obsarix.designrescollection.net;

import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseApplication;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.entity.AppInfo;
import com.obsarix.designrescollection.entity.GuideInfo;
import com.obsarix.designrescollection.entity.Response.AboutUsRsp;
import com.obsarix.designrescollection.entity.Response.AreaListRsp;
import com.obsarix.designrescollection.entity.Response.BranchInfoRsp;
import com.obsarix.designrescollection.entity.Response.BranchListRsp;
import com.obsarix.designrescollection.entity.Response.CourseListRsp;
import com.obsarix.designrescollection.entity.Response.FileUploadRsp;
import com.obsarix.designrescollection.entity.Response.ForgotRsp;
import com.obsarix.designrescollection.entity.Response.GuideListRsp;
import com.obsarix.designrescollection.entity.Response.KeyWordListRsp;
import com.obsarix.designrescollection.entity.Response.LoginRsp;
import com.obsarix.designrescollection.entity.Response.MsgRsp;
import com.obsarix.designrescollection.entity.Response.OrderListRsp;
import com.obsarix.designrescollection.entity.Response.PersonInfoRsp;
import com.obsarix.designrescollection.entity.Response.PracResultRsp;
import com.obsarix.designrescollection.entity.Response.PracticeJXRsp;
import com.obsarix.designrescollection.entity.Response.PracticeRsp;
import com.obsarix.designrescollection.entity.Response.QuestionListRsp;
import com.obsarix.designrescollection.entity.Response.RegistRsp;
import com.obsarix.designrescollection.entity.Response.RemarkInfoRsp;
import com.obsarix.designrescollection.entity.Response.RemarkListRsp;
import com.obsarix.designrescollection.entity.Response.SearchBranchListRsp;
import com.obsarix.designrescollection.entity.Response.SectionListRsp;
import com.obsarix.designrescollection.entity.Response.SmsCodeRsp;
import com.obsarix.designrescollection.entity.Response.SubjectListRsp;
import com.obsarix.designrescollection.entity.Response.TestListRsp;
import com.obsarix.designrescollection.entity.Response.UserClassListRsp;
import com.obsarix.designrescollection.entity.Response.UserInfoRsp;
import com.obsarix.designrescollection.entity.Response.WXPayRsp;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import rx.Observable;

/**
 * The server calls. Every call is a form POST to server_url + its name and answers a BaseEntity
 * (result 1 done, 0 refused with err_msg, 99 logged in elsewhere). The Retrofit service is built
 * once, on first use.
 */
public class HttpRequest {

    /**
     * Shared by every caller. It stays null until the first getApiService call and is never reset,
     * so a change to server_url after that call is not picked up.
     */
    private static AppService apiService;

    /**
     * Synchronized so that two threads making the first call at the same time do not each build a
     * Retrofit instance; later calls only take the lock and return the field.
     */
    public static synchronized AppService getApiService() {
        if (apiService == null) {
            // The base address comes from the application's string resources, so
            // BaseApplication.getInstance() must already return the running application when the
            // first request is made.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseApplication.getInstance().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // create returns a dynamic proxy: each AppService method call turns its annotations
            // and arguments into one HTTP request.
            apiService = retrofit.create(AppService.class);
        }
        return apiService;
    }

    public interface AppService {

        /** code_type 1 phone, 2 student number; login_type 1 normal, 2 QQ, 3 WeChat (userinfo = Base64 JSON). */
        @FormUrlEncoded
        @POST("login")
        Observable<LoginRsp> login(@Field("username") String username, @Field("code_type") String code_type,
                                   @Field("password") String password, @Field("imei") String imei,
                                   @Field("client_type") String client_type, @Field("login_type") String login_type,
                                   @Field("userinfo") String userinfo);

        /** check_code: the SMS code sent to user_mobile; the server checks it (also for checkMobile and bindMobile). */
        @FormUrlEncoded
        @POST("register")
        Observable<RegistRsp> register(@Field("user_mobile") String user_mobile, @Field("password") String password,
                                       @Field("imei") String imei, @Field("client_type") String client_type,
                                       @Field("check_code") String check_code);

        /** Sends a code to the phone; the answer does not carry it. */
        @FormUrlEncoded
        @POST("getSmsCode")
        Observable<SmsCodeRsp> getSmsCode(@Field("user_mobile") String user_mobile, @Field("sms_type") String sms_type);

        /**
         * First step of a forgotten password: the server checks the SMS code for the number and
         * answers ForgotRsp, whose UserInfo holds the user_id and user_token that retPwd takes.
         */
        @FormUrlEncoded
        @POST("checkMobile")
        Observable<ForgotRsp> checkMobile(@Field("user_mobile") String user_mobile, @Field("imei") String imei,
                                          @Field("check_code") String check_code);

        /**
         * Answers a bare BaseEntity, so no UserInfo comes back with the new password.
         */
        @FormUrlEncoded
        @POST("retPwd")
        Observable<BaseEntity> retPwd(@Field("user_id") String user_id, @Field("password") String password,
                                      @Field("user_token") String user_token);

        /**
         * Checks check_code as register does and answers LoginRsp, so a full UserInfo comes back
         * that the caller can put in place of the one it keeps.
         */
        @FormUrlEncoded
        @POST("bindMobile")
        Observable<LoginRsp> bindMobile(@Field("user_id") String user_id, @Field("user_mobile") String user_mobile,
                                        @Field("user_token") String user_token, @Field("check_code") String check_code);

        /** area_id "0": provinces; a province id: its cities. */
        @FormUrlEncoded
        @POST("getAreaList")
        Observable<AreaListRsp> getAreaList(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                            @Field("area_id") String area_id);

        /**
         * area_id is one of the ids that getAreaList lists. Like bindMobile, this answers
         * LoginRsp, so a UserInfo comes back.
         */
        @FormUrlEncoded
        @POST("bindArea")
        Observable<LoginRsp> bindArea(@Field("user_id") String user_id, @Field("area_id") String area_id,
                                      @Field("user_token") String user_token);

        /**
         * Takes no filter, only the user fields. searchBranch instead takes the search text in
         * words and answers a different type, SearchBranchListRsp.
         */
        @FormUrlEncoded
        @POST("getBranchList")
        Observable<BranchListRsp> getBranchList(@Field("user_id") String user_id, @Field("user_token") String user_token);

        /**
         * Answers LoginRsp as bindArea does, so a full UserInfo comes back with the answer.
         */
        @FormUrlEncoded
        @POST("setBranch")
        Observable<LoginRsp> setBranch(@Field("user_id") String user_id, @Field("branch_id") String branch_id,
                                       @Field("user_token") String user_token);

        /**
         * words is sent as given: an empty string still goes as an empty field, while null leaves
         * the field out.
         */
        @FormUrlEncoded
        @POST("searchBranch")
        Observable<SearchBranchListRsp> searchBranch(@Field("user_id") String user_id, @Field("words") String words,
                                                     @Field("user_token") String user_token);

        /**
         * Read side of setPersionInfo. It answers PersonInfoRsp rather than one of the UserInfo
         * carriers.
         */
        @FormUrlEncoded
        @POST("getPersionInfo")
        Observable<PersonInfoRsp> getPersionInfo(@Field("user_id") String user_id, @Field("user_token") String user_token);

        /**
         * Only a BaseEntity comes back, so a kept UserInfo changes only if the caller updates it
         * itself, for instance with setUser_nick.
         */
        @FormUrlEncoded
        @POST("setPersionInfo")
        Observable<BaseEntity> setPersionInfo(@Field("user_id") String user_id, @Field("user_nick") String user_nick,
                                              @Field("area_id") String area_id, @Field("user_address") String user_address,
                                              @Field("user_code") String user_code, @Field("user_token") String user_token);

        /** Parts user_id, user_token, pic_type and avatar (the image in Base64). */
        @Multipart
        @POST("fileUpload")
        Observable<FileUploadRsp> fileUpload(@PartMap Map<String, RequestBody> params);

        /**
         * Sends the app's version_name along with the user fields and answers AboutUsRsp.
         */
        @FormUrlEncoded
        @POST("aboutUs")
        Observable<AboutUsRsp> aboutUs(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                       @Field("version_name") String version_name);

        /**
         * Needs no user_id or user_token, like login and getSmsCode, so it can run before login.
         * It answers the AppInfo entity itself, which UpdateUtils.showUpdateConfirmDialog takes.
         */
        @FormUrlEncoded
        @POST("getAppUpdateInfo")
        Observable<AppInfo> getAppUpdateInfo(@Field("version_code") String version_code);

        /**
         * Free-text feedback plus a contact email. As with seterrorinfo, only a BaseEntity comes
         * back.
         */
        @FormUrlEncoded
        @POST("feedback")
        Observable<BaseEntity> feedback(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                        @Field("content") String content, @Field("email") String email);

        /**
         * Looks up one branch by branch_id, unlike getBranchList, which takes no branch_id.
         */
        @FormUrlEncoded
        @POST("getBranchInfo")
        Observable<BranchInfoRsp> getBranchInfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                @Field("branch_id") String branch_id);

        /** class_id "0": the subjects of branch_id; a subject id: its chapters. */
        @FormUrlEncoded
        @POST("getsubjectclass")
        Observable<SubjectListRsp> getsubjectclass(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                   @Field("class_id") String class_id, @Field("branch_id") String branch_id);

        /**
         * Takes only class_id, with no branch_id, unlike getsubjectclass. It answers
         * SectionListRsp.
         */
        @FormUrlEncoded
        @POST("getquestionlist")
        Observable<SectionListRsp> getquestionlist(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                   @Field("class_id") String class_id);

        /**
         * Takes the same three fields as lookclassinfo but answers a bare BaseEntity, so nothing
         * typed comes back beyond what BaseEntity holds.
         */
        @FormUrlEncoded
        @POST("initexam")
        Observable<BaseEntity> initexam(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                        @Field("class_id") String class_id);

        /** type: CommonConstants.PracticeType. */
        @FormUrlEncoded
        @POST("getquestionbyclass")
        Observable<PracticeRsp> getquestionbyclass(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                   @Field("branch_id") String branch_id, @Field("type") String type,
                                                   @Field("class_id") String class_id);

        /** type: CommonConstants.OrderReqType; order: the 1-based position. */
        @FormUrlEncoded
        @POST("getquestionbyorder")
        Observable<PracticeRsp> getquestionbyorder(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                   @Field("branch_id") String branch_id, @Field("type") String type,
                                                   @Field("order") String order, @Field("class_id") String class_id);

        /** answer_info: AnswerAX or AnswerBC as JSON. */
        @FormUrlEncoded
        @POST("sendanswer")
        Observable<BaseEntity> sendanswer(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                          @Field("branch_id") String branch_id, @Field("class_id") String class_id,
                                          @Field("answer_info") String answer_info);

        /**
         * Answers PracResultRsp, the same type overtest answers, but sends no used_time.
         */
        @FormUrlEncoded
        @POST("lookclassinfo")
        Observable<PracResultRsp> lookclassinfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                @Field("class_id") String class_id);

        /**
         * used_time is a string like every field here. The caller formats it, since nothing in
         * this interface fixes its unit.
         */
        @FormUrlEncoded
        @POST("overtest")
        Observable<PracResultRsp> overtest(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                           @Field("class_id") String class_id, @Field("used_time") String used_time);

        /**
         * Lists the tests of one branch_id as a TestListRsp.
         */
        @FormUrlEncoded
        @POST("gettestlist")
        Observable<TestListRsp> gettestlist(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                            @Field("branch_id") String branch_id);

        /** type 1 favour, 2 drop. */
        @FormUrlEncoded
        @POST("setcollection")
        Observable<BaseEntity> setcollection(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                             @Field("type") String type, @Field("question_id") String question_id);

        /** The note comes back in info. */
        @FormUrlEncoded
        @POST("getremarkinfo")
        Observable<BaseEntity> getremarkinfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                             @Field("question_id") String question_id);

        /** type 1 new, 2 edit, 3 delete. */
        @FormUrlEncoded
        @POST("setremarkinfo")
        Observable<BaseEntity> setremarkinfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                             @Field("info") String info, @Field("type") String type,
                                             @Field("question_id") String question_id);

        /**
         * Answers PracticeJXRsp. For the logged-in user it holds the answer sent earlier through
         * sendanswer, which is what AppTestBase.analyze reads.
         */
        @FormUrlEncoded
        @POST("getquestionanalyze")
        Observable<PracticeJXRsp> getquestionanalyze(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                     @Field("question_id") String question_id);

        /**
         * Reports a fault in one question: question_title and content describe it, and error_type
         * classes it. Only a bare BaseEntity comes back.
         */
        @FormUrlEncoded
        @POST("seterrorinfo")
        Observable<BaseEntity> seterrorinfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                            @Field("question_title") String question_title, @Field("content") String content,
                                            @Field("email") String email, @Field("error_type") String error_type,
                                            @Field("question_id") String question_id);

        /** type 1 wrong questions, 2 favourites. */
        @FormUrlEncoded
        @POST("getuserclasslist")
        Observable<UserClassListRsp> getuserclasslist(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                      @Field("type") String type, @Field("branch_id") String branch_id);

        /**
         * Lists notes for a branch_id. getremarkall takes a single question_id instead.
         */
        @FormUrlEncoded
        @POST("getremarklist")
        Observable<RemarkListRsp> getremarklist(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                @Field("branch_id") String branch_id);

        /**
         * Unlike getremarkinfo, which returns one note in BaseEntity.info, this answers the typed
         * RemarkInfoRsp for the question.
         */
        @FormUrlEncoded
        @POST("getremarkall")
        Observable<RemarkInfoRsp> getremarkall(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                               @Field("question_id") String question_id);

        /**
         * Takes only the user fields and no keyword; it answers KeyWordListRsp.
         */
        @FormUrlEncoded
        @POST("getsearchlist")
        Observable<KeyWordListRsp> getsearchlist(@Field("user_id") String user_id, @Field("user_token") String user_token);

        /** page counts from 0. */
        @FormUrlEncoded
        @POST("searchquestion")
        Observable<QuestionListRsp> searchquestion(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                   @Field("keyword") String keyword, @Field("page") String page,
                                                   @Field("page_size") String page_size);

        /**
         * page and page_size are strings like every field here. user_token comes last in this
         * method, so check the parameter order at each call site.
         */
        @FormUrlEncoded
        @POST("getMsgList")
        Observable<MsgRsp> getMsgList(@Field("user_id") String user_id, @Field("page") String page,
                                      @Field("page_size") String page_size, @Field("user_token") String user_token);

        /**
         * Marks one msg_id as read and answers a bare BaseEntity.
         */
        @FormUrlEncoded
        @POST("setMsgRead")
        Observable<BaseEntity> setMsgRead(@Field("user_id") String user_id, @Field("msg_id") String msg_id,
                                          @Field("user_token") String user_token);

        /**
         * Lists guides for a branch_id. getGuideInfo then takes a single guide_id.
         */
        @FormUrlEncoded
        @POST("getGuideList")
        Observable<GuideListRsp> getGuideList(@Field("user_id") String user_id, @Field("branch_id") String branch_id,
                                              @Field("user_token") String user_token);

        /**
         * Answers the GuideInfo entity directly rather than a Rsp wrapper, as getAppUpdateInfo
         * does with AppInfo.
         */
        @FormUrlEncoded
        @POST("getGuideInfo")
        Observable<GuideInfo> getGuideInfo(@Field("user_id") String user_id, @Field("guide_id") String guide_id,
                                           @Field("user_token") String user_token);

        /**
         * Answers CourseListRsp for branch_id. The pay calls take course ids in section_id, as
         * AppTestBase.payForCourses passes them.
         */
        @FormUrlEncoded
        @POST("getUserLevelList")
        Observable<CourseListRsp> getUserLevelList(@Field("user_id") String user_id, @Field("branch_id") String branch_id,
                                                   @Field("user_token") String user_token);

        /** pay_type 1 all subjects (section_id "0"), 2 the subjects in section_id ("3,7"). */
        @FormUrlEncoded
        @POST("getAliPayInfo")
        Observable<BaseEntity> getAliPayInfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                             @Field("branch_id") String branch_id, @Field("section_id") String section_id,
                                             @Field("pay_type") String pay_type);

        /**
         * Takes the same fields and pay_type rules as getAliPayInfo but answers WXPayRsp.
         */
        @FormUrlEncoded
        @POST("getWXPayInfo")
        Observable<WXPayRsp> getWXPayInfo(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                          @Field("branch_id") String branch_id, @Field("section_id") String section_id,
                                          @Field("pay_type") String pay_type);

        /**
         * order_no is the orderNo field of the getAliPayInfo answer's JSON. Result 1 means the
         * server accepted the order as paid, and UserInfoRsp brings back a UserInfo. Example from
         * payForCourses: log in, call getAliPayInfo with section_id "0" and pay_type 1, then call
         * this with the returned orderNo.
         */
        @FormUrlEncoded
        @POST("zfbNotifyServer")
        Observable<UserInfoRsp> zfbNotifyServer(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                                @Field("order_no") String order_no);

        /**
         * Takes the same fields and answers the same type as zfbNotifyServer.
         */
        @FormUrlEncoded
        @POST("wxNotifyServer")
        Observable<UserInfoRsp> wxNotifyServer(@Field("user_id") String user_id, @Field("user_token") String user_token,
                                               @Field("order_no") String order_no);

        /**
         * Takes only the user fields and answers OrderListRsp.
         */
        @FormUrlEncoded
        @POST("getOrderlist")
        Observable<OrderListRsp> getOrderlist(@Field("user_id") String user_id, @Field("user_token") String user_token);
    }
}
