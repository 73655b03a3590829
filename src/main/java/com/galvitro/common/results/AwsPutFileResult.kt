/*
 * Two-outcome result of a file put, with no payload in either case.
 */
package com.galvitro.common.results

sealed class AwsPutFileResult {
    object Success : AwsPutFileResult()
    object Error : AwsPutFileResult()
}
