package com.pelberel.appsio;

public final class BuildConfig {
}
