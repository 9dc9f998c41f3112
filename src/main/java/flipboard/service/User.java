/*
 * Turns the server's user state into the sections, magazines and accounts the app reads, and finds
 * them by id. A null uid means signed out. Sections sit in a copy-on-write list because loadUser
 * iterates them on a pool thread while screens may add or remove them; magazines and accounts are
 * plain lists handed out live.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.model.Account;
import flipboard.model.Magazine;
import flipboard.model.SectionMeta;
import flipboard.model.UserState;

/**
 * The signed-in user: sections, magazines and service accounts.
 */
public class User {
    private final String uid;
    private final List<Section> sections = new CopyOnWriteArrayList<>();
    private final List<Magazine> magazines = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private boolean socialEnabled = true;
    private boolean likeDisabled;

    public User(String uid) {
        this.uid = uid;
    }

    public User(UserState state) {
        this(state.uid);
        // A list missing from the state leaves the matching list empty.
        if (state.sections != null) {
            for (SectionMeta meta : state.sections) {
                sections.add(new Section(meta));
            }
        }
        if (state.magazines != null) {
            magazines.addAll(state.magazines);
        }
        if (state.accounts != null) {
            accounts.addAll(state.accounts);
        }
        socialEnabled = state.socialEnabled;
        likeDisabled = state.likeDisabled;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSignedIn() {
        return uid != null;
    }

    public List<Section> getSections() {
        return sections;
    }

    /** The section with this id, or null for an unknown or null id. */
    public Section findSectionById(String id) {
        if (id == null) {
            return null;
        }
        for (Section section : sections) {
            // Matches either id, so a link carrying the remote id finds a section whose section id
            // differs.
            if (id.equals(section.getSectionId()) || id.equals(section.getRemoteId())) {
                return section;
            }
        }
        return null;
    }

    public void addSection(Section section) {
        // A section whose id is already present, as a section id or a remote id, is not added
        // again.
        if (findSectionById(section.getSectionId()) == null) {
            sections.add(section);
        }
    }

    public void removeSection(Section section) {
        sections.remove(section);
    }

    public List<Magazine> getMagazines() {
        return magazines;
    }

    public Magazine findMagazineByRemoteId(String remoteId) {
        for (Magazine magazine : magazines) {
            // A null remoteId matches nothing, because equals(null) is false.
            if (magazine.remoteid != null && magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    public Account findAccountByService(String service) {
        for (Account account : accounts) {
            // A null service finds nothing.
            if (service != null && service.equals(account.service)) {
                return account;
            }
        }
        return null;
    }

    public boolean isSocialEnabled() {
        return socialEnabled;
    }

    public boolean isLikeDisabled() {
        return likeDisabled;
    }
}
