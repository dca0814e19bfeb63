/*
 * User config; MainActivity passes the discussion link on to settings.
 */
package com.pelmelio.mvp.response

class UserConfigBean(val telegram_discuss_link: String?)
