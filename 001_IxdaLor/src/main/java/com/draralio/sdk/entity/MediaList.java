package com.draralio.sdk.entity;

public class MediaList {

}
