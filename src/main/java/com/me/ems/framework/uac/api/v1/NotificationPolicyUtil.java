package com.me.ems.framework.uac.api.v1;

public class NotificationPolicyUtil {
}
