package com.calletro.util.instagram.interfaces;

/**
 * The Instagram API that SocialRepository reads through.
 */
public interface SocialAPIService {
}
