package com.calletro.util.instagram;

import com.calletro.util.instagram.interfaces.SocialAPIService;

/**
 * Instagram media of the app, read through the injected SocialAPIService
 * (SocialRepository_MembersInjector).
 */
public class SocialRepository {

    SocialAPIService socialAPIService;
}
