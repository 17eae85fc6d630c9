package com.draralio.sdk.net;

public abstract class NSubscriber2<T> extends NSubscriber<T> {

}
