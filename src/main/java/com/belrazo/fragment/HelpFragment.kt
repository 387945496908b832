package com.belrazo.fragment

import android.support.v4.app.Fragment

/**
 * The doorbell's help page; nothing opens it yet.
 */
class HelpFragment : Fragment()
