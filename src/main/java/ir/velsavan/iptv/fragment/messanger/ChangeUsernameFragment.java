/*
 * Gives SetUserNameFragment a class of its own in the messenger package; it adds no behaviour to
 * the parent's no-argument constructor.
 */
package ir.velsavan.iptv.fragment.messanger;

import ir.velsavan.iptv.fragment.SetUserNameFragment;

/**
 * Changing the account's own username: the username screen in its user form, which starts from
 * the stored username, checks a new one with checkUsername and saves it with updateUsername.
 */
public class ChangeUsernameFragment extends SetUserNameFragment {

    public ChangeUsernameFragment() {
        super();
    }
}
