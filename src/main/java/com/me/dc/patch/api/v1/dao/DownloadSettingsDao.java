package com.me.dc.patch.api.v1.dao;

public class DownloadSettingsDao {
}
