package com.zalrolio.darcclubemployee;

/**
 * Marker shared by the screens and services that talk to the staff-portal web service.
 */
public interface APPConstants {
}
