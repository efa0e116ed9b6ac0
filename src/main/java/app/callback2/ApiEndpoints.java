package app.callback2;

import com.velderen.general.ApiUrls;

/**
 * Endpoint URLs of the API, built from ApiUrls.baseUrl by initUrls so that a changed base URL
 * takes effect. The payout URLs end where the user id is appended; contentUrl is followed by the
 * name of a screen's content.
 */
public class ApiEndpoints {

    public static String tokenUrl;
    public static String translationsUrl;
    public static String registerUrl;
    public static String registrationConfirmationUrl;
    public static String loginUrl;
    public static String socialLoginUrl;
    public static String validateSessionUrl;
    public static String forgotPasswordUrl;
    public static String pendingItemsUrl;
    public static String rewardUrl;
    public static String shopsUrl;
    public static String shopUrl;
    public static String shopCategoriesUrl;
    public static String shopReviewsUrl;
    public static String addShopReviewUrl;
    public static String contentUrl;
    public static String jackpotUrl;
    public static String jackpotClaimUrl;
    public static String jackpotTicketUrl;
    public static String activeLotteryUrl;
    public static String completedLotteriesUrl;
    public static String joinLotteryUrl;
    public static String bannersUrl;
    public static String bannerShopsUrl;
    public static String bannerClickUrl;
    public static String shopClickUrl;
    public static String readCashmailsUrl;
    public static String delenUrl;
    public static String cashoutSumByYearUrl;
    public static String cashoutBankDetailUrl;
    public static String cashoutCadeausDetailsUrl;
    public static String balanceUrl;
    public static String balanceDetailUrl;
    public static String profileImageUploadUrl;
    public static String userProfileUrl;
    public static String updateUserUrl;
    public static String sessionUrl;
    public static String bonusTiersUrl;
    public static String cashoutOrderUrl;
    public static String cashoutCatalogueUrl;
    public static String paypalCashoutUrl;
    public static String paypalAuthorizationUrl;
    public static String competitionsUrl;
    public static String competitionUploadUrl;
    public static String competitionStatusUrl;
    public static String competitionQuestionsUrl;
    public static String competitionJoinUrl;
    public static String testimonialsUrl;
    public static String testimonialImageUrl;
    public static String addTestimonialUrl;

    public static void initUrls() {
        String base = ApiUrls.baseUrl;
        tokenUrl = base + "token";
        translationsUrl = base + "translations";
        registerUrl = base + "register";
        registrationConfirmationUrl = base + "registration/confirmation";
        loginUrl = base + "login";
        socialLoginUrl = base + "login/social";
        validateSessionUrl = base + "session/validate";
        forgotPasswordUrl = base + "password/forgot";
        pendingItemsUrl = base + "pending";
        rewardUrl = base + "reward";
        shopsUrl = base + "shops";
        shopUrl = base + "shop";
        shopCategoriesUrl = base + "shop/categories";
        shopReviewsUrl = base + "shop/reviews";
        addShopReviewUrl = base + "shop/review";
        contentUrl = base + "content/";
        jackpotUrl = base + "jackpot";
        jackpotClaimUrl = base + "jackpot/claim";
        jackpotTicketUrl = base + "jackpot/ticket";
        activeLotteryUrl = base + "lottery/active";
        completedLotteriesUrl = base + "lottery/completed";
        joinLotteryUrl = base + "lottery/join";
        bannersUrl = base + "banners";
        bannerShopsUrl = base + "banners/shops";
        bannerClickUrl = base + "banners/click";
        shopClickUrl = base + "shops/click";
        readCashmailsUrl = base + "cashmails/read";
        delenUrl = base + "delen";
        cashoutSumByYearUrl = base + "payouts/annual?userid=";
        cashoutBankDetailUrl = base + "payouts/bank?userid=";
        cashoutCadeausDetailsUrl = base + "payouts/gifts?userid=";
        balanceUrl = base + "balance";
        balanceDetailUrl = base + "balance/detail";
        profileImageUploadUrl = base + "user/image";
        userProfileUrl = base + "user/profile";
        updateUserUrl = base + "user/update";
        sessionUrl = base + "session";
        bonusTiersUrl = base + "cashout/bonus";
        cashoutOrderUrl = base + "cashout/order";
        cashoutCatalogueUrl = base + "cashout/catalogue";
        paypalCashoutUrl = base + "cashout/paypal";
        paypalAuthorizationUrl = base + "paypal/authorization";
        competitionsUrl = base + "competitions";
        competitionUploadUrl = base + "competition/upload";
        competitionStatusUrl = base + "competition/status";
        competitionQuestionsUrl = base + "competition/questions";
        competitionJoinUrl = base + "competition/join";
        testimonialsUrl = base + "testimonials";
        testimonialImageUrl = base + "testimonial/image";
        addTestimonialUrl = base + "testimonial/add";
    }
}
