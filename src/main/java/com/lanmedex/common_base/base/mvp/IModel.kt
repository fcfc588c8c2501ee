/*
 * Empty marker interface for model types; it declares no members.
 */
package com.lanmedex.common_base.base.mvp

interface IModel
