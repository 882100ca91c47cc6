package com.teltalia.whitelabel.api;

public final class R {
}
