package com.galvitro.thetalibrary.http.entity;

/**
 * Request Body
 */
public abstract class RequestBody {
}
