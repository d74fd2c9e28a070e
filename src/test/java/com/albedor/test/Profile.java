/*
 * Profile row keyed by person_id, which is not generated. The owning person's save sets it, or a
 * caller does, as RepositoryTest shows.
 */
package com.albedor.test;

import com.albedor.anotations.Column;
import com.albedor.anotations.PrimaryKey;
import com.albedor.anotations.Table;
import com.albedor.data.SfEntity;

@Table(name = "profile")
public class Profile extends SfEntity {

    /**
     * The personId field maps to the person_id column through name.
     */
    @PrimaryKey
    @Column(name = "person_id")
    private Long personId;
    @Column
    private String nick;

    public Long getPersonId() { return personId; }
    public void setPersonId(Long personId) { this.personId = personId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
}
