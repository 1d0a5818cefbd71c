/*
 * Two referee register types, New and Existing, with no further data.
 */
package com.torlanix.data.model.referee

enum class RefereeRegisterType { New, Existing }
