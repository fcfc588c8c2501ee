/*
 * Implements the web contract's Model interface and adds no members of its own.
 */
package com.lanmedex.common_web.mvp.model

import com.lanmedex.common_web.mvp.contract.WebContract

class WebModel : WebContract.Model{
}
