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
    public static String newsUrl;
    public static String newsCommentsUrl;
    public static String addNewsCommentUrl;
    public static String contactTopicsUrl;
    public static String contactUrl;
    public static String missedCheckInUrl;
    public static String helpTicketsUrl;
    public static String faqCategoriesUrl;
    public static String topFaqsUrl;
    public static String faqQuestionsUrl;
    public static String termsConditionsUrl;
    public static String privacyUrl;
    public static String disclaimerUrl;
    public static String impressumUrl;
    public static String whatsAppNumberUrl;
    public static String dalvedorUrl;
    public static String subscriptionUrl;
    public static String adsUrl;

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
        newsUrl = base + "news";
        newsCommentsUrl = base + "news/comments";
        addNewsCommentUrl = base + "news/comment";
        contactTopicsUrl = base + "contact/topics";
        contactUrl = base + "contact";
        missedCheckInUrl = base + "missed-checkin";
        helpTicketsUrl = base + "help/tickets";
        faqCategoriesUrl = base + "faq/categories";
        topFaqsUrl = base + "faq/top";
        faqQuestionsUrl = base + "faq/questions";
        termsConditionsUrl = base + "legal/terms";
        privacyUrl = base + "legal/privacy";
        disclaimerUrl = base + "legal/disclaimer";
        impressumUrl = base + "legal/impressum";
        whatsAppNumberUrl = base + "whatsapp/number";
        dalvedorUrl = base + "dalvedor";
        subscriptionUrl = base + "subscription";
        adsUrl = base + "ads";
    }
}
