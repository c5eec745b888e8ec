/*
 * Names each kind of base URL the server configuration supplies.
 */
package com.melvoto.android.core.config;

public enum ServerConfig {
    ContentPagesBaseUrl,
    ImageBaseUrl,
    VideoBaseUrl,
    AudioBaseUrl,
    StaticImageBaseUrl,
    ConfigBaseUrl,
}
