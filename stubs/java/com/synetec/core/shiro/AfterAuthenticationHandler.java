package com.synetec.core.shiro;

/**
 * Stand-in for the maker's Shiro integration: the hook run after a user authenticates. The
 * stand-in server keeps no sessions, so it does nothing.
 */
public class AfterAuthenticationHandler {
}
