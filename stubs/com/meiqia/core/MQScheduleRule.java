// Stand-in for the Meiqia customer-service SDK's MQScheduleRule: how a conversation is routed
// when a group is named.
package com.meiqia.core;

public enum MQScheduleRule {
    REDIRECT_GROUP
}
